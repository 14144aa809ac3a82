/*
 * Handles the actions of a confirm screen: appealing a job, cancelling it and answering a ping.
 * Each action has a local path for demo users or missing ids, which skips the network. Otherwise
 * it calls BlueCrewApi and ties the request to the controller's refresh layout. Each subscription
 * is added to controller.disposable, so it is released with the view. Results are handled on the
 * main thread, and successful requests end in navigation. Errors are logged to Crashlytics only
 * when reportNonNetworkError returns true.
 */
package com.teldaria.bluecrew.ui.screens.confirm

import android.os.Handler
import android.os.Looper
import com.teldaria.bluecrew.data.enums.PingResponseType
import com.teldaria.bluecrew.data.enums.TransportType
import com.teldaria.bluecrew.data.util.observeOnMainThread
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.domain.DatabaseHelper
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.domain.models.Ping
import com.teldaria.bluecrew.domain.services.LocationTracker
import com.teldaria.bluecrew.ui.base.BaseDemoFragment
import com.teldaria.bluecrew.ui.base.extensions.addTo
import com.teldaria.bluecrew.ui.base.extensions.refreshWhileCompleting
import com.teldaria.bluecrew.ui.base.extensions.refreshWhileObserving
import com.crashlytics.android.Crashlytics
import java.util.Date
import java.util.concurrent.Callable

/**
 * Serves as both a fragment and the screen's presenter. jobId and ping are nullable, and a null
 * value sends the matching action down the local path.
 */
class ConfirmPresenterImpl(
    controller: ConfirmController,
    val jobId: String?,
    val ping: Ping?
) : BaseDemoFragment(), ConfirmContract.ConfirmPresenter {

    /**
     * The ConfirmController is kept under its view interface, and screenView returns the same
     * object.
     */
    val controller: ConfirmContract.ConfirmView = controller
    override val screenView get() = controller

    fun submitText(message: String) {
        // While a request is refreshing, a repeated submit is ignored.
        if (isRefreshing()) return
        if (jobId == null || user.isDemo) {
            controller.navSchedule()
            return
        }
        // doFinally opens the schedule after success, failure or disposal, so the user leaves the
        // screen even when the appeal fails.
        BlueCrewApi.appealJob(jobId, message)
            .observeOnMainThread()
            .refreshWhileCompleting { controller.refreshLayout }
            .doFinally { controller.navSchedule() }
            .subscribe(
                {
                },
                { error ->
                    if (error.reportNonNetworkError()) {
                        Crashlytics.logException(error.fillInStackTrace())
                    }
                }
            ).addTo(controller.disposable)
    }

    fun cancelJob(message: String, ignoreAvailability: Boolean) {
        // Demo users and calls without a jobId skip the server. A known jobId is still deleted
        // from the local job store inside a database transaction.
        if (user.isDemo || jobId == null) {
            jobId?.also { jobId ->
                DatabaseHelper.runTransaction {
                    jobStore().deleteJob(jobId)
                }
            }
            val layout = controller.refreshLayout
            layout?.isRefreshing = true
            // Show the refresh indicator briefly, then go to the schedule
            Handler(Looper.getMainLooper()).postDelayed(
                Runnable {
                    layout?.isRefreshing = false
                    // This delayed navigation runs outside any Rx chain, so its exceptions are
                    // caught here and passed through reportNonNetworkError before logging.
                    try {
                        controller.navSchedule()
                    } catch (e: Exception) {
                        if (e.reportNonNetworkError()) {
                            Crashlytics.logException(e.fillInStackTrace())
                        }
                    }
                }, 300)
            return
        }
        // On this path the schedule opens only on success. On error the screen stays open after
        // logging.
        BlueCrewApi.cancelJob(database, jobId, false, ignoreAvailability, message)
            .refreshWhileObserving { controller.refreshLayout }
            .observeOnMainThread()
            .subscribe(
                { result ->
                    controller.navSchedule()
                },
                { error ->
                    if (error.reportNonNetworkError()) {
                        Crashlytics.logException(error.fillInStackTrace())
                    }
                }
            ).addTo(controller.disposable)
    }

    fun sendPingResponse(
        type: PingResponseType,
        transportType: TransportType? = null,
        shouldOpenCose: Boolean = true
    ) {
        // Taps made while a response is in flight are dropped.
        if (isRefreshing()) {
            return
        }
        if (ping == null || user.isDemo) {
            // With shouldOpenCose false, the local path does nothing at all.
            if (shouldOpenCose) {
                controller.navSchedule()
            }
            return
        }
        // The last known location is sent with the response if there is one, with its time in
        // milliseconds turned into a Date. When no location is known, every location field is
        // null.
        val location = LocationTracker.lastLocation
        BlueCrewApi.respondToPing(
            pingId = ping.id,
            responseType = type,
            transportType = transportType,
            accuracy = location?.accuracy,
            lastUpdate = location?.let { Date(it.time) },
            latitude = location?.latitude,
            longitude = location?.longitude
        )
            .refreshWhileCompleting { controller.refreshLayout }
            .doAfterTerminate { controller.navigateBack() }
            .toSingle(Callable {
                // The completion becomes a string, which is later passed as jobId. POSITIVE yields
                // ping.confirmResponse, and every other type yields ping.rejectResponse.
                when (type) {
                    PingResponseType.POSITIVE -> ping.confirmResponse
                    else -> ping.rejectResponse
                }
            })
            .observeOnMainThread()
            .subscribe(
                { message ->
                    if (shouldOpenCose) {
                        // The ping itself is forwarded only when ping.screen.isPing is true;
                        // otherwise null is passed.
                        controller.navSchedule(
                            ping = if (ping.screen.isPing) ping else null,
                            jobId = message
                        )
                    }
                },
                { error ->
                    if (error.reportNonNetworkError()) {
                        Crashlytics.logException(error.fillInStackTrace())
                    }
                    // On failure the schedule still opens when shouldOpenCose is true, after
                    // navigateBack from doAfterTerminate.
                    if (shouldOpenCose) {
                        controller.navSchedule()
                    }
                }
            ).addTo(controller.disposable)
    }
}
