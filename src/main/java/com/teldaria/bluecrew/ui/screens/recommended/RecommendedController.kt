/*
 * Shows one recommended job as a list of items with reviews, a static map of its location, and
 * accept and reject buttons. The job id is carried in the bundle. The presenter is built from this
 * controller and that id. setupDrawer starts loadJob, and results come back through showItems,
 * showMap and setAcceptButton. The controller listens for clicks on the map and both buttons and
 * is also passed into the item adapter. onClick dispatches by view id, then by view tag, and
 * ignores every click until the presenter holds a job. The list's scroll position is mirrored into
 * presenter.isScrolledToBottom.
 */
package com.teldaria.bluecrew.ui.screens.recommended

import com.teldaria.bluecrew.ui.base.feedback.Alert as AlertEvent
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ViewIds
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.data.enums.FirebaseParam
import com.teldaria.bluecrew.data.models.Coordinates
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.ui.base.WorkerController
import com.teldaria.bluecrew.ui.base.items.ReviewItem
import com.teldaria.bluecrew.ui.base.extensions.dpToPxFloat
import com.teldaria.bluecrew.ui.base.extensions.getColorCompat
import com.teldaria.bluecrew.ui.base.extensions.getDimensionPixelSize
import com.teldaria.bluecrew.ui.base.extensions.loadMap
import com.teldaria.bluecrew.ui.base.extensions.setClickListenerOnAll
import com.teldaria.bluecrew.ui.base.extensions.setDrawablesRelativeSized
import com.teldaria.bluecrew.ui.base.extensions.setupLinear
import com.teldaria.bluecrew.ui.base.extensions.toggleMaxLines
import com.teldaria.bluecrew.ui.base.feedback.Alert
import com.teldaria.bluecrew.ui.base.widgets.adapter.ItemAdapter
import com.teldaria.bluecrew.ui.base.widgets.adapter.ListItem
import com.teldaria.bluecrew.ui.base.widgets.decorations.LinearDividerDecoration
import com.crashlytics.android.Crashlytics
import com.google.android.material.button.MaterialButton

class RecommendedController(bundle: Bundle? = null) : WorkerController(bundle), View.OnClickListener,
        RecommendedContract.RecommendedView {

    private val layoutId = R.layout.controller_recommended
    /**
     * The job id is read under BUNDLE_JOB_ID, the same key that the String constructor writes.
     */
    val presenter = RecommendedPresenter(this, bundle?.getString(BUNDLE_JOB_ID) ?: "".also { navigateBack() })
    /**
     * Built on first use. onClick finds reviews among this adapter's items by comparing their item
     * id with the clicked view's tag.
     */
    private val adapter by lazy { ItemAdapter<ListItem>(this) }

    constructor(jobId: String) : this(Bundle().apply { putString(BUNDLE_JOB_ID, jobId) })

    override val layoutRes get() = layoutId

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val v = super.onCreateView(inflater, container)
        navigationBarColor = v.getColorCompat(R.color.primary_600)

        // All three views share onClick, which tells them apart by view id.
        setClickListenerOnAll(
            v.findViewById<ImageView>(ViewIds.id.map),
            v.findViewById<Button>(ViewIds.id.bAccept),
            v.findViewById<Button>(ViewIds.id.bReject)
        )
        v.findViewById<RecyclerView>(ViewIds.id.recyclerView).setupLinear(adapter)
        v.findViewById<RecyclerView>(ViewIds.id.recyclerView).addItemDecoration(LinearDividerDecoration(v.dpToPxFloat(56)))
        v.findViewById<RecyclerView>(ViewIds.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is false once the list cannot move further down. So the
                // flag turns true at the bottom, and also when all content fits without scrolling.
                presenter.isScrolledToBottom = !rv.canScrollVertically(1)
            }
        })

        return v
    }

    override fun setupDrawer(view: View) {
        super.setupDrawer(view)

        trackScreen("recommended_jobs", "RecommendedController")

        // Pending or disabled accounts get a status snackbar 1400 ms later on the main thread. A
        // pending account that is not disabled passes false. Exceptions thrown there are caught,
        // and they reach Crashlytics only when reportNonNetworkError returns true.
        if (user.isPending || user.isDisabled) {
            Handler(Looper.getMainLooper()).postDelayed({
                try {
                    presenter.showAccountStatusSnackbar(user.isDisabled)
                } catch (ex: Exception) {
                    if (ex.reportNonNetworkError()) {
                        Crashlytics.logException(ex.fillInStackTrace())
                    }
                }
            }, 1400L)
        }

        // Loading starts right after the snackbar is scheduled, so the job request does not wait
        // out the delay.
        presenter.loadJob()
    }

    override fun onDestroyView(view: View) {
        // The recycler is cleared before the base class runs its own view teardown.
        clearRecycler(view.findViewById(ViewIds.id.recyclerView))
        super.onDestroyView(view)
    }

    fun closeScreen() = navigateBack()

    override fun applyInsetsMargins(v: View, insets: WindowInsetsCompat) {
        val toolbar = v.findViewById<Toolbar>(ViewIds.id.toolbar)
        val layoutParams = toolbar.layoutParams as ViewGroup.MarginLayoutParams
        // The toolbar's top margin matches the top system window inset, which keeps it below the
        // status bar. Reassigning layoutParams below makes the new margin take effect.
        layoutParams.topMargin = insets.systemWindowInsetTop
        toolbar.layoutParams = layoutParams
    }

    override fun onClick(v: View) {
        // Every branch runs only with a loaded job, which the company branch needs for its ids.
        presenter.job?.also { job ->
            // The clicked view's tag holds the item id of its review
            fun findReview(): ReviewItem? {
                val reviewId = v.tag
                return adapter.items.find { it.itemId == reviewId } as? ReviewItem
            }

            when (v.id) {
                R.id.tvReviewMessage -> (v as TextView).toggleMaxLines(4)
                // Votes toggle. With myRating 1, an upvote sends 0 to clear it; with 0 or -1, it
                // sends 1. Downvotes mirror this with -1.
                R.id.bReviewUpvotes -> findReview()?.let { presenter.voteReview(it, if (it.myRating == 1) 0 else 1) }
                R.id.bReviewDownvotes -> findReview()?.let { presenter.voteReview(it, if (it.myRating == -1) 0 else -1) }
                R.id.map -> showLocationDialog("REC_JOB_MAP")
                R.id.bAccept -> presenter.onAcceptClicked()
                R.id.bReject -> presenter.onRejectClicked()
                else -> when (v.tag) {
                    // Views whose id matches no branch fall back to their tag. A tag other than
                    // KEY_ADDRESS or KEY_COMPANY does nothing.
                    KEY_ADDRESS -> showLocationDialog("REC_JOB_ADDRESS")
                    KEY_COMPANY -> navigateToReviews(job.externalId, job.companyId, job.companyName)
                }
            }
        }
    }

    override fun setAcceptButton(colorRes: Int, iconRes: Int, textRes: Int) {
        // Does nothing without a view. The same colorRes value tints the icon, colors the ripple
        // (only on a MaterialButton) and colors the text.
        view?.let { v ->
            v.findViewById<Button>(ViewIds.id.bAccept).setDrawablesRelativeSized(iconRes, tintColor = colorRes)
            (v.findViewById<Button>(ViewIds.id.bAccept) as? MaterialButton)?.rippleColor = ColorStateList.valueOf(colorRes)
            v.findViewById<Button>(ViewIds.id.bAccept).setTextColor(colorRes)
            v.findViewById<Button>(ViewIds.id.bAccept).setText(textRes)
        }
    }

    override fun showMap(coordinates: Coordinates?) {
        view?.let { v ->
            v.findViewById<ImageView>(ViewIds.id.map).visibility = if (coordinates != null) View.VISIBLE else View.GONE
            v.findViewById<View>(ViewIds.id.scrimTop).visibility = if (coordinates != null) View.VISIBLE else View.GONE
            v.findViewById<ImageView>(ViewIds.id.map).loadMap(coordinates, screenSize.width, v.getDimensionPixelSize(R.dimen.detail_map_height))
        }
    }

    override fun showItems(items: List<ListItem>) {
        adapter.setItems(items)

        // The bottom flag is recomputed right after new items are set, so it follows the new
        // content without waiting for the user to scroll.
        view?.findViewById<RecyclerView>(ViewIds.id.recyclerView)?.let { recycler ->
            presenter.isScrolledToBottom = !recycler.canScrollVertically(1)
        }
    }

    private fun showLocationDialog(source: String) {
        // The click is logged with its source even when no coordinates exist. The sheet opens only
        // when job, address and coordinates are all present, and its positive button opens maps at
        // those coordinates.
        logEvent(FirebaseEvent.CLICK, FirebaseParam.CLICKED to source)
        presenter.job?.address?.coordinates?.let { coordinates ->
            showSheet(AlertEvent(
                R.string.alert_location_approx_msg, R.string.alert_location_approx_title
            ) {
                setNegativeAction()
                setPositiveAction(R.string.btn_go) { openMapsAt(coordinates) }
            })
        }
    }

    companion object {
        /**
         * Bundle key shared by the String constructor and the presenter's job id lookup.
         */
        private const val BUNDLE_JOB_ID = "BUNDLE_JOB_ID"

        // View tags that open the address and the company reviews
        private const val KEY_ADDRESS = 5
        private const val KEY_COMPANY = 12
    }
}
