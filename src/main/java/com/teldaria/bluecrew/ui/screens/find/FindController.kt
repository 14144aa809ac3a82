/*
 * Drives the find-jobs screen. It lays out a job list with an empty-state placeholder, five sort
 * buttons and pull-to-refresh, all feeding a presenter built with this controller as its view.
 * Sort clicks push a JobSortType into the presenter's sortType. Loading starts from setupDrawer.
 * showJobs puts the rows into the adapter and marks the active sort button.
 */
package com.teldaria.bluecrew.ui.screens.find

import com.teldaria.bluecrew.domain.chat.getString as getString2
import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.JobSortType
import com.teldaria.bluecrew.domain.chat.dpToPx
import com.teldaria.bluecrew.domain.chat.getColor
import com.teldaria.bluecrew.domain.chat.getString
import com.teldaria.bluecrew.ui.base.WorkerController
import com.teldaria.bluecrew.ui.base.extensions.setClickListenerOnAll
import com.teldaria.bluecrew.ui.base.extensions.setDrawablesRelativeSized
import com.teldaria.bluecrew.ui.base.extensions.setupLinear
import com.teldaria.bluecrew.ui.base.widgets.adapter.ItemAdapter
import com.teldaria.bluecrew.ui.base.widgets.adapter.ListItem

import kotlinx.android.synthetic.main.controller_find.view.*
import kotlinx.android.synthetic.main.view_placeholder_find.view.*

class FindController(bundle: Bundle? = null) : WorkerController(bundle), View.OnClickListener, FindContract.View2 {

    override val layoutRes: Int = R.layout.controller_find
    val presenter = FindJobsPresenter(this)
    // The controller is passed to the adapter, so row clicks such as clFindJobItem also arrive in
    // onClick.
    private val adapter: ItemAdapter<ListItem> = ItemAdapter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = super.onCreateView(inflater, container)

        navigationBarColor = getColor(R.color.primary_600)

        view.rvFindJobs.setupLinear(adapter)

        // Users on an interview get a different title here and a different placeholder message
        // below.
        if (user.isOnInterview) {
            view.toolbar.title = getString2(R.string.title_find_interview)
        }

        // The block runs against the placeholder view. The pipeline button appears only when the
        // presenter reports liked jobs.
        adapter.emptyState = ItemAdapter.EmptyView(R.layout.view_placeholder_find) {
            tvPlaceholderPipelineJobs.setText(if (user.isOnInterview) R.string.placeholder_no_upcoming_interviews else R.string.placeholder_no_upcoming_jobs)
            bPipelineJobs.setDrawablesRelativeSized(endRes = R.drawable.ic_work_24dp, tintColor = getColor(R.color.accent))
            bPipelineJobs.visibility = if (presenter.hasLikedJobs) View.VISIBLE else View.GONE
            bPipelineJobs.setOnClickListener(this@FindController)
        }

        setClickListenerOnAll(view.bSortDate, view.bSortDistance, view.bSortPay, view.bSortTime, view.bSortDuration)
        view.swipeRefresh.setOnRefreshListener { presenter.refreshJobs() }

        return view
    }

    override fun setupDrawer(view: View) {
        super.setupDrawer(view)
        trackScreen("findJobs", "FindController")
        // Jobs are first requested here, after the base drawer setup, not in onCreateView.
        presenter.loadJobs()
    }

    override fun onDestroyView(view: View) {
        // The recycler is cleared before the base class tears the view down.
        clearRecycler(view.rvFindJobs)
        super.onDestroyView(view)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.bJobButton, R.id.bPipelineJobs -> navigateToPipeline()
            // The row tag must be a String. A missing or non-String tag is silently ignored.
            R.id.clFindJobItem -> (v.tag as? String)?.run(this::openMap)
            R.id.bSortDate -> presenter.sortType.onNext(JobSortType.DATE)
            R.id.bSortDistance -> presenter.sortType.onNext(JobSortType.DISTANCE)
            R.id.bSortPay -> presenter.sortType.onNext(JobSortType.PAY)
            R.id.bSortTime -> presenter.sortType.onNext(JobSortType.TIME)
            // Duration toggles direction. If the current value is DURATION_ASC it becomes DESC;
            // any other value, including DESC or another sort, becomes ASC.
            R.id.bSortDuration -> presenter.sortType.onNext(if (presenter.sortType.value == JobSortType.DURATION_ASC) JobSortType.DURATION_DESC else JobSortType.DURATION_ASC)
        }
    }

    //Jobs View
    override fun showJobs(jobs: List<ListItem>, sortType: JobSortType) {
        adapter.setItems(jobs)
        // The view can be null once it is destroyed. The adapter still receives the items, but the
        // buttons are skipped.
        view?.run {
            bSortDate.isActivated = sortType == JobSortType.DATE
            bSortDistance.isActivated = sortType == JobSortType.DISTANCE
            bSortPay.isActivated = sortType == JobSortType.PAY
            bSortTime.isActivated = sortType == JobSortType.TIME
            bSortDuration.isActivated = sortType == JobSortType.DURATION_ASC || sortType == JobSortType.DURATION_DESC
            // DESC shows an upward arrow, and every other sort a downward one. The arrow is white
            // while the button is activated and black_t54 otherwise.
            val icon = if (sortType == JobSortType.DURATION_DESC) R.drawable.ic_arrow_upward_24dp else R.drawable.ic_arrow_downward_24dp
            bSortDuration.setDrawablesRelativeSized(icon, tintColor = getColor(if (bSortDuration.isActivated) R.color.white else R.color.black_t54), size = Size(dpToPx(18), dpToPx(18)))
        }
    }

}
