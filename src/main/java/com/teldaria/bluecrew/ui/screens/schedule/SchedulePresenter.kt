/*
 * Loads, rebuilds and refreshes the schedule for its controller, which must also act as the
 * schedule view and screen view. loadSchedule combines the local job streams and feeds them
 * through ScheduleBuilder to the view; refreshSchedule fetches fresh data from the API, after
 * which a ping is fetched and cached once. Demo users skip the network and reseed local data
 * instead. All subscriptions are added to the view's disposable so they end with it.
 */
package com.teldaria.bluecrew.ui.screens.schedule

import android.os.Handler
import android.os.Looper
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.data.enums.FirebaseParam
import com.teldaria.bluecrew.data.util.flatMapOptional
import com.teldaria.bluecrew.data.util.observeOnMainThread
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.domain.chat.gson
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.chat.putPrefs
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.domain.exceptions.NetworkException
import com.teldaria.bluecrew.ui.base.BaseDemoFragment
import com.teldaria.bluecrew.ui.base.BaseScreenContract
import com.teldaria.bluecrew.ui.base.demo.DemoDataSeeder
import com.teldaria.bluecrew.ui.base.extensions.addTo
import com.teldaria.bluecrew.ui.base.extensions.refreshWhileSingle
import com.crashlytics.android.Crashlytics
import io.reactivex.rxkotlin.Flowables

class SchedulePresenter(controller: ScheduleController) : BaseDemoFragment(),
    ScheduleContract.SchedulePresenterContract {

    /**
     * The cast throws if the controller does not implement ScheduleView2.
     */
    val view = controller as ScheduleContract.ScheduleView2

    override val screenView: BaseScreenContract.ScreenView
        get() = view as BaseScreenContract.ScreenView

    fun loadSchedule() {
        val scheduleBuilder = ScheduleBuilder(view)
        // combineLatest emits only after both streams have produced a value, then rebuilds the
        // whole schedule whenever either changes; the second stream contributes only its list
        // size.
        val activeJobs = database.jobStore().observeJobs(false)
        val availableJobsCount = database.jobStore().observeJobs(true).map { it.size }
        Flowables.combineLatest(activeJobs, availableJobsCount
        ) { jobs, count -> scheduleBuilder.buildSchedule(jobs, count) }
            .observeOnMainThread()
            .subscribe({ schedule ->
                view.showSchedule(schedule.first, schedule.second)
            }, { if (it.reportNonNetworkError()) Crashlytics.logException(it.fillInStackTrace()) })
            .addTo(view.disposable)
    }

    fun refreshSchedule() {
        // Ignored while a refresh is already running.
        if (isRefreshing()) return
        if (user.isDemo) {
            pulseRefresh()
            return
        }
        val start = System.currentTimeMillis()
        // User status is fetched first, and scheduled jobs are requested only if it succeeds; new
        // job data reaches the view through the database streams in loadSchedule.
        BlueCrewApi.getUserStatus(user)
            .refreshWhileSingle { view.refreshLayout }
            .flatMap { BlueCrewApi.getScheduledJobs(database, user.externalId) }
            .observeOnMainThread()
            .subscribe({
                // The ping check runs only after a successful refresh.
                runPingCheck()
                logEvent(FirebaseEvent.REFRESH,
                    FirebaseParam.SCREEN to "SCHEDULE",
                    FirebaseParam.DURATION to System.currentTimeMillis() - start
                )
            }, {
                if (it.reportNonNetworkError()) Crashlytics.logException(it.fillInStackTrace())
                // A 403 from either request logs the user out.
                if (it is NetworkException && it.code() == 403) {
                    view.logout()
                }
            })
            .addTo(view.disposable)
    }

    private fun runPingCheck() {
        if (user.isDemo) return
        // Once a ping is stored under this key, later refreshes only notify the view and never
        // fetch again.
        if (prefs.contains("SAVED_PING")) {
            view.onPingSaved()
        } else {
            // An empty optional from toPingData stores nothing, so the next refresh tries again.
            BlueCrewApi.getPings().flatMapOptional { it.toPingData() }
                .observeOnMainThread()
                .subscribe({ ping ->
                    prefs.putPrefs("SAVED_PING" to gson.toJson(ping))
                }, {
                    if (it.reportNonNetworkError()) Crashlytics.logException(it.fillInStackTrace())
                    if (it is NetworkException && it.code() == 403) {
                        view.logout()
                    }
                })
                .addTo(view.disposable)
        }
    }

    /**
     * Shows the refresh spinner, reseeds demo data, then hides the spinner after 200 ms on the
     * main thread.
     */
    private fun pulseRefresh() {
        view.refreshLayout?.isRefreshing = true
        DemoDataSeeder().seedDatabase()
        Handler(Looper.getMainLooper()).postDelayed({
            // The catch keeps a failure while hiding the spinner from escaping the posted
            // callback.
            try { view.refreshLayout?.isRefreshing = false
            } catch (e: Exception) { if (e.reportNonNetworkError()) Crashlytics.logException(e.fillInStackTrace()) }
        }, 200)
    }
}
