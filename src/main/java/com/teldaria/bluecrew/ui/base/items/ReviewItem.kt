/*
 * Binds one review into a recycled list row, filling the portrait, date, name, star rating,
 * feedback text and the up and down vote buttons with their counts. The feedback is capped at four
 * lines, and whether it overflows is only known after layout. So bind either checks the line count
 * at once or registers a one-shot ReviewLayoutListener that runs the same check after the next
 * layout pass. The message and both vote buttons report clicks to the shared listener, tagged with
 * itemId, and the vote icons come from drawables in the companion object shared by every item.
 */
package com.teldaria.bluecrew.ui.base.items

import android.graphics.Rect
import android.view.View
import androidx.core.view.ViewCompat
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.domain.chat.dpToPx
import com.teldaria.bluecrew.domain.chat.getColor
import com.teldaria.bluecrew.domain.chat.getDrawable
import com.teldaria.bluecrew.ui.base.extensions.loadImage
import com.teldaria.bluecrew.ui.base.extensions.setDrawablesRelative
import com.teldaria.bluecrew.ui.base.extensions.setDrawablesRelativeSized
import com.teldaria.bluecrew.ui.base.extensions.setTaggedClickListener
import com.teldaria.bluecrew.ui.base.widgets.adapter.ListItem
import kotlinx.android.synthetic.main.item_review.view.*
import java.util.Date

data class ReviewItem(
    val reviewDate: String,
    val createdAt: Date,
    val downvotes: Int,
    val reason: String?,
    val feedback: String,
    val jobId: String,
    val myRating: Int,
    val reviewerName: String,
    val rating: Float,
    val reviewId: Int,
    val upvotes: Int,
    val portraitUrl: String?
) : ListItem {

    private val layoutId = R.layout.item_review
    /**
     * The id comes straight from reviewId, so review 42 gets item id 42, and click listeners are
     * tagged with it.
     */
    override val itemId: Long = reviewId.toLong()

    // Newest reviews first; other item types keep their order.
    override fun compareTo(other: ListItem): Int {
        // A ReviewItem created later than other makes other.createdAt.compareTo(this.createdAt)
        // negative, so it sorts ahead.
        return (other as? ReviewItem)?.createdAt?.compareTo(this.createdAt) ?: 0
    }

    /**
     * The layout resource id doubles as the view type, so all reviews share one view type.
     */
    override val viewType: Int get() = layoutId

    override fun bind(view: View, listener: View.OnClickListener?) {
        view.ivReviewUser.loadImage(portraitUrl, sizeRes = R.dimen.portrait_review_size)
        view.tvReviewDate.text = reviewDate
        view.tvReviewName.text = reviewerName
        view.ratingBarReview.rating = rating
        view.tvReviewMessage.text = feedback
        // Rows are recycled, so the cap, click handling and drawables left over from a previous
        // long message are reset before the expand check decides again.
        view.tvReviewMessage.maxLines = 4
        view.tvReviewMessage.setOnClickListener(null)
        view.tvReviewMessage.isClickable = false
        view.tvReviewMessage.setCompoundDrawablesRelative(null, null, null, null)

        // Only truncated messages get the expand icon and click handling.
        fun addExpandHandler() {
            view.tvReviewMessage.setTaggedClickListener(itemId, listener)
            view.tvReviewMessage.setDrawablesRelativeSized(
                bottomRes = R.drawable.ic_expand_more_24dp,
                tintColor = getColor(R.color.black_t87)
            )
        }

        // lineCount is only reliable once the view is laid out with no layout pending; for
        // example, a six-line message gets the handler here or, when not yet laid out, from the
        // listener after layout.
        if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
            if (view.tvReviewMessage.lineCount > 4) addExpandHandler()
        } else view.addOnLayoutChangeListener(ReviewLayoutListener(view, this, listener))
        view.bReviewUpvotes.text = upvotes.toString()
        // A myRating of 1 lights the up thumb and -1 lights the down thumb; any other value leaves
        // both inactive.
        view.bReviewUpvotes.setDrawablesRelative(
            if (myRating == 1) thumbUpActive else thumbUpInactive,
            intrinsicBounds = false
        )
        view.bReviewUpvotes.setTaggedClickListener(itemId, listener)
        view.bReviewDownvotes.text = downvotes.toString()
        view.bReviewDownvotes.setDrawablesRelative(
            if (myRating == -1) thumbDownActive else thumbDownInactive,
            intrinsicBounds = false
        )
        view.bReviewDownvotes.setTaggedClickListener(itemId, listener)
    }

    override fun toString() = "ReviewItem(age=$reviewDate, createdAt=$createdAt, down=$downvotes, reason=$reason, " +
            "feedback=$feedback, jobId=$jobId, myRating=$myRating, name=$reviewerName, rating=$rating, " +
            "reviewId=$reviewId, up=$upvotes, url=$portraitUrl)"

    /**
     * Repeats the overflow check after layout for views bound before they were laid out.
     */
    class ReviewLayoutListener(
        private val boundView: View,
        private val item: ReviewItem,
        private val listener: View.OnClickListener?
    ) : View.OnLayoutChangeListener {

        override fun onLayoutChange(
            view: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            // Unregistering first makes the check run once, instead of on every later layout
            // change of the row.
            view.removeOnLayoutChangeListener(this)
            boundView.tvReviewMessage.apply {
                if (lineCount > 4) {
                    setTaggedClickListener(item.itemId, listener)
                    setDrawablesRelativeSized(
                        bottomRes = R.drawable.ic_expand_more_24dp,
                        tintColor = getColor(R.color.black_t87)
                    )
                }
            }
        }
    }

    companion object ImageCompanion {
        /**
         * A 20dp square shared as the bounds of all four vote icons.
         */
        private val iconBounds = Rect(0, 0, dpToPx(20), dpToPx(20))

        /**
         * The companion creates these once and every binding reuses them; active and inactive
         * variants differ only in tint.
         */
        private val thumbDownInactive = getDrawable(R.drawable
            .ic_thumb_down_24dp, tintColor = getColor(R.color.black_t70), bounds = iconBounds, mutate = true)

        private val thumbDownActive = getDrawable(R.drawable
            .ic_thumb_down_24dp, tintColor = getColor(R.color.accent), bounds = iconBounds, mutate = true)

        private val thumbUpInactive = getDrawable(R.drawable
            .ic_thumb_up_24dp, tintColor = getColor(R.color.black_t70), bounds = iconBounds, mutate = true)

        private val thumbUpActive = getDrawable(R.drawable
            .ic_thumb_up_24dp, tintColor = getColor(R.color.accent), bounds = iconBounds, mutate = true)
    }
}
