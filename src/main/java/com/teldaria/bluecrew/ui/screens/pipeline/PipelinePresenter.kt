/*
 * Handles the pipeline screen's user actions and data feed. observePipelines streams the stored
 * pipelines through PipelineMapper and hands the cards to the view, showing a one-time intro alert
 * first. Accept and reject either call the server and show a confirm snackbar, or, for demo users,
 * show the spinner and post a runnable that deletes the row locally after 300 ms. Each
 * subscription is added to view.disposable, so its lifetime follows that container.
 */
package com.teldaria.bluecrew.ui.screens.pipeline

import com.teldaria.bluecrew.ui.base.feedback.Alert as AlertEvent
import com.teldaria.bluecrew.ui.base.feedback.Snack as SnackbarMessage
import android.os.Handler
import android.os.Looper
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.util.observeOnMainThread
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.chat.putPrefs
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.ui.base.BaseDemoFragment
import com.teldaria.bluecrew.ui.base.feedback.Alert
import com.teldaria.bluecrew.ui.base.feedback.Snack
import com.teldaria.bluecrew.ui.base.extensions.addTo
import com.teldaria.bluecrew.ui.base.extensions.refreshWhileCompleting
import com.crashlytics.android.Crashlytics
import com.google.android.material.snackbar.Snackbar

class PipelinePresenter(controller: PipelineController)
    : BaseDemoFragment(), PipelineContract.Presenter {

    /**
     * The controller serves as the view; every sheet, refresh layout and disposable goes through
     * it.
     */
    val view: PipelineContract.View = controller
    override val screenView get() = view

    fun onAcceptClick(pipeline: PipelineItem, canAccept: Boolean) {
        // Returns early when isRefreshing() is true, so a tap during a pending action does
        // nothing.
        if (isRefreshing()) return
        // With canAccept false, accept only shows a snackbar and makes no request.
        if (!canAccept) {
            view.showSheet(SnackbarMessage(R.string.snack_accept_disabled))
            return
        }

        if (user.isDemo) {
            val layout = view.refreshLayout
            layout?.isRefreshing = true
            // Demo users get no server call; the spinner starts now and the runnable stops it and
            // deletes the pipeline 300 ms later, with no confirm snackbar.
            Handler(Looper.getMainLooper()).postDelayed(AcceptPipelineRunnable(layout, pipeline), 300L)
        } else {
            // On success the confirm snackbar shows; the local row is not removed here.
            BlueCrewApi.acceptPipeline(pipeline.pipelineId)
                .observeOnMainThread()
                .refreshWhileCompleting { view.refreshLayout }
                .subscribe({ showConfirmSnackbar() }, {
                    if (it.reportNonNetworkError()) Crashlytics.logException(it.fillInStackTrace())
                })
                .addTo(view.disposable)
        }
    }

    /**
     * Unlike accept, reject has no canAccept check, and reason is sent to the server only outside
     * demo mode.
     */
    fun onRejectClick(pipeline: PipelineItem, reason: String) {
        if (isRefreshing()) return

        if (user.isDemo) {
            val layout = view.refreshLayout
            layout?.isRefreshing = true
            // Same 300 ms demo path as accept; the reject runnable also deletes the pipeline
            // locally.
            Handler(Looper.getMainLooper()).postDelayed(RejectPipelineRunnable(layout, pipeline), 300L)
        } else {
            BlueCrewApi.rejectPipeline(pipeline.pipelineId, reason)
                .observeOnMainThread()
                .refreshWhileCompleting { view.refreshLayout }
                .subscribe({ showConfirmSnackbar() }, {
                    if (it.reportNonNetworkError()) Crashlytics.logException(it.fillInStackTrace())
                })
                .addTo(view.disposable)
        }
    }

    fun observePipelines() {
        // The flag is stored right after the alert, so the alert shows only until the first time
        // this runs with the preference saved.
        if (!prefs.getBoolean("SAVED_PIPELINE_VIEWED", false)) {
            view.showSheet(AlertEvent(
                R.string.alert_pipeline_description_msg,
                R.string.alert_pipeline_description_title))
            prefs.putPrefs("SAVED_PIPELINE_VIEWED" to true)
        }

        // One mapper serves the whole stream; mapping runs before the switch to the main thread,
        // and each new emission rebuilds every card.
        val mapper = PipelineMapper(view)
        database.pipelineStore()
            .observePipelines()
            .map { mapper.toItems(it) }
            .observeOnMainThread()
            .subscribe({ view.showItems(it) }, {
                if (it.reportNonNetworkError()) Crashlytics.logException(it.fillInStackTrace())
            })
            .addTo(view.disposable)
    }

    /**
     * Shared by accept and reject, so both show the same short confirmation.
     */
    private fun showConfirmSnackbar() {
        view.showSheet(SnackbarMessage(R.string.snack_pipeline_confirm, Snackbar.LENGTH_SHORT))
    }

}
