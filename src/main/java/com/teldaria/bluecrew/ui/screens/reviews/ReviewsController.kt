/*
 * Hosts the reviews list for one job and company. The ids and company name travel in the argument
 * Bundle, and the presenter is built from the two ids. onCreateView wires the toolbar title, the
 * recycler and swipe-to-refresh; setupDrawer logs the screen and starts loading; onDestroyView
 * clears the recycler. The presenter pushes rows back through showReviews. Row clicks are matched
 * to an item by the view's tag, then either expand the message or cast a vote.
 */
package com.teldaria.bluecrew.ui.screens.reviews

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.data.enums.FirebaseParam
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.ui.base.WorkerController
import com.teldaria.bluecrew.ui.base.extensions.getColorCompat
import com.teldaria.bluecrew.ui.base.extensions.getString
import com.teldaria.bluecrew.ui.base.extensions.setupLinear
import com.teldaria.bluecrew.ui.base.extensions.toggleMaxLines
import com.teldaria.bluecrew.ui.base.items.ReviewItem
import com.teldaria.bluecrew.ui.base.widgets.adapter.ItemAdapter

class ReviewsController @JvmOverloads constructor(args: Bundle? = null) : WorkerController(args), View.OnClickListener, ReviewsContract.ReviewsView {

    companion object {
        private const val BUNDLE_JOB_ID = "BUNDLE_JOB_ID"
        private const val BUNDLE_COMPANY_ID = "BUNDLE_COMPANY_ID"
        private const val BUNDLE_COMPANY_NAME = "BUNDLE_COMPANY_NAME"
    }

    override val layoutRes = R.layout.controller_reviews
    /**
     * Missing arguments become empty strings for both the job id and the company id.
     */
    val presenter = ReviewsPresenterImpl(this, args?.getString(BUNDLE_JOB_ID) ?: "", args?.getString(BUNDLE_COMPANY_ID) ?: "")

    /**
     * Packing the values into a Bundle lets the screen be rebuilt from its args through the
     * primary constructor.
     */
    constructor(jobId: String, companyId: String, companyName: String) : this(bundleOf(BUNDLE_JOB_ID to jobId, BUNDLE_COMPANY_ID to companyId, BUNDLE_COMPANY_NAME to companyName))

    private val adapter = ItemAdapter<ReviewItem>(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View = super.onCreateView(inflater, container).apply {
        navigationBarColor = getColorCompat(R.color.primary_600)
        findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.title_reviews, args.getString(BUNDLE_COMPANY_NAME, ""))
        findViewById<RecyclerView>(R.id.recyclerView).setupLinear(adapter)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener { presenter.refresh() }
    }

    override fun setupDrawer(view: View) {
        super.setupDrawer(view)
        trackScreen("reviews", "ReviewsController")
        // Loading starts here, after the drawer is set up, and not in onCreateView.
        presenter.loadReviews()
    }

    override fun onDestroyView(view: View) {
        clearRecycler(view.findViewById(R.id.recyclerView))
        super.onDestroyView(view)
    }

    override fun onClick(v: View) {
        // The clicked view's tag must be a Long equal to a listed item's itemId; anything else is
        // ignored.
        val item = adapter.items.firstOrNull { (v.tag as? Long) == it.itemId } ?: return
        when (v.id) {
            R.id.tvReviewMessage -> (v as TextView).toggleMaxLines(4)
            R.id.bReviewUpvotes -> {
                // Tapping upvote when the review is already upvoted (1) sends 0 and clears the
                // vote; otherwise it sends 1. The logged value matches the value sent.
                logEvent(FirebaseEvent.REVIEW_VOTE, FirebaseParam.VOTE to if (item.myRating == 1) 0 else 1)
                presenter.rateReview(item, if (item.myRating == 1) 0 else 1)
            }
            R.id.bReviewDownvotes -> {
                logEvent(FirebaseEvent.REVIEW_VOTE, FirebaseParam.VOTE to if (item.myRating == -1) 0 else -1)
                // This mirrors upvoting: a current -1 sends 0, and any other rating sends -1.
                presenter.rateReview(item, if (item.myRating != -1) -1 else 0)
            }
        }
    }

    /**
     * The list replaces the adapter's items with the rows given.
     */
    override fun showReviews(reviews: List<ReviewItem>) = adapter.setItems(reviews)

}
