/*
 * Sends a worker's shift review, confirms it with a snackbar, then moves to the schedule.
 * submitReview either calls BlueCrewApi.createReview or, for demo users or an empty job id, waits
 * 200 ms in RefreshRunnable instead. Both paths end in showReviewSentMessage. That method keeps
 * the view's refresh spinner on and may set the SAVED_GOOD_SHIFT_REVIEW preference from the shared
 * reviewSubmitted flag. Only when the snackbar is dismissed does it clear the spinner and call
 * navSchedule.
 */
package com.teldaria.bluecrew.ui.screens.reviewshift

import com.teldaria.bluecrew.ui.base.feedback.Snack as SnackbarMessage
import android.os.Handler
import android.os.Looper
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.util.observeOnMainThread
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.chat.putPrefs
import com.teldaria.bluecrew.ui.base.BaseDemoFragment
import com.teldaria.bluecrew.ui.base.BaseScreenContract
import com.teldaria.bluecrew.ui.base.extensions.addTo
import com.teldaria.bluecrew.ui.base.extensions.refreshWhileCompleting
import com.teldaria.bluecrew.ui.base.feedback.Snack
import com.crashlytics.android.Crashlytics
import com.google.android.material.snackbar.Snackbar
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class ReviewShiftPresenter(controller: ReviewShiftController) : BaseDemoFragment(), ReviewShiftContract.ReviewShiftContractPresenter {

    private val view: ReviewShiftContract.ReviewShiftContractView = controller

    override val screenView get() = getView() as BaseScreenContract.ScreenView

    fun getView() = view

    private var reviewSubmitted = false

    fun submitReview(jobId: String, reasonUnhonored: Int, message: String, feedback: String, reviewSubmitted: Boolean) {
        // The field is only ever raised: a later call with false leaves an earlier true in place.
        if (reviewSubmitted) this.reviewSubmitted = true
        // Nothing is sent or shown while isRefreshing() is true.
        if (isRefreshing()) return
        if (user.isDemo || jobId.isEmpty()) {
            val refreshLayout = getView().refreshLayout
            refreshLayout?.isRefreshing = true
            // No request is made here; after 200 ms RefreshRunnable stops the spinner and shows
            // the same confirmation as a real submit.
            Handler(Looper.getMainLooper()).postDelayed(RefreshRunnable(refreshLayout, this), 200)
        } else {
            // The confirmation runs only on completion; errors go to ErrorReporter, and the
            // subscription is added to the view's disposable.
            BlueCrewApi.createReview(jobId, reasonUnhonored, message, feedback).observeOnMainThread().refreshWhileCompleting { getView().refreshLayout }
                .doOnComplete { showReviewSentMessage() }
                .subscribe(NoOpAction.instance, ErrorReporter.instance)
                .addTo(getView().disposable)
        }
    }

    class RefreshRunnable(val swipeRefresh: SwipeRefreshLayout?, val presenter: ReviewShiftPresenter) : Runnable {
        override fun run() {
            swipeRefresh?.isRefreshing = false
            // A failure while showing the message is swallowed and logged to Crashlytics only when
            // reportNonNetworkError() returns true.
            try {
                presenter.showReviewSentMessage()
            } catch (e: Exception) {
                if (e.reportNonNetworkError()) {
                    Crashlytics.logException(e.fillInStackTrace())
                }
            }
        }
    }

    /**
     * Shared do-nothing completion handler, because the success work already runs in doOnComplete.
     */
    private class NoOpAction private constructor() : Action {
        override fun run() = Unit
        companion object {
            val instance = NoOpAction()
        }
    }

    private class ErrorReporter private constructor() : Consumer<Throwable> {
        override fun accept(error: Throwable) {
           if(error.reportNonNetworkError()) Crashlytics.logException(error.fillInStackTrace())
        }
        companion object {
            val instance = ErrorReporter()
        }
    }

    private fun showReviewSentMessage() {
        val contractView = getView()
        contractView.refreshLayout?.isRefreshing = true
        val prefs2 = prefs
        val rated = prefs2.getBoolean("SAVED_RATED_APP", false)
        if (!rated){
            val prefs2 = prefs
            // Snoozing holds while the stored time is at or after now, e.g. stored 5000 and now
            // 4000; the default 0 never snoozes.
            val snoozing = prefs2.getLong("SAVED_RATE_APP_SNOOZE", 0L) >= System.currentTimeMillis()
            if (!snoozing && reviewSubmitted){
                prefs.putPrefs(
                    "SAVED_GOOD_SHIFT_REVIEW" to true)
            }
        }
        // The spinner set above stays on until the snackbar is dismissed; the callback then
        // removes itself, clears the spinner and opens the schedule.
        contractView.showSheet(SnackbarMessage(R.string.snack_review_sent, 1000) {
            addCallback(object : Snackbar.Callback() {
                override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                    super.onDismissed(transientBottomBar, event)
                    removeCallback(this)
                    contractView.refreshLayout?.isRefreshing = false
                    contractView.navSchedule()
                }
            })
        })
    }
}
