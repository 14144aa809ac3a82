// Stands in for the view accessors that kotlin-android-extensions generated for layout/item_review.xml.
package kotlinx.android.synthetic.main.item_review.view

import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.teldaria.bluecrew.R

/**
 * bReviewDownvotes and bReviewUpvotes are TextViews, so their counts are shown as text and taps
 * come through an ordinary OnClickListener.
 */
val View.bReviewDownvotes get() = findViewById<TextView>(R.id.bReviewDownvotes)
val View.bReviewUpvotes get() = findViewById<TextView>(R.id.bReviewUpvotes)
val View.ivReviewUser get() = findViewById<ImageView>(R.id.ivReviewUser)
/**
 * ratingBarReview.rating is a Float between zero and the bar's star count.
 */
val View.ratingBarReview get() = findViewById<RatingBar>(R.id.ratingBarReview)
val View.tvReviewDate get() = findViewById<TextView>(R.id.tvReviewDate)
val View.tvReviewMessage get() = findViewById<TextView>(R.id.tvReviewMessage)
val View.tvReviewName get() = findViewById<TextView>(R.id.tvReviewName)
