/*
 * Builds the manager's schedule list from three database streams: jobs, workshifts, and
 * timestamps. Workshifts and timestamps are limited to a window running from the start of last
 * week to four weeks after the start of this week. On every emission the whole list is rebuilt:
 * clock-in counts and colours per shift, a placeholder row when today has no shift, then sorting
 * and margin grouping by day. The result is pushed to the view on the main thread. refresh()
 * reloads data in one of three ways (demo reseed, pending-status check or company jobs request),
 * and every subscription is added to the view's disposable.
 */
package com.teldaria.bluecrew.ui.screens.mgrschedule

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.ClockType
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.data.enums.FirebaseParam
import com.teldaria.bluecrew.data.models.Day
import com.teldaria.bluecrew.data.models.MgrJob
import com.teldaria.bluecrew.data.models.MgrTimestamp
import com.teldaria.bluecrew.data.models.MgrWorkshift
import com.teldaria.bluecrew.data.util.addDays
import com.teldaria.bluecrew.data.util.formatDateTimeRange
import com.teldaria.bluecrew.data.util.observeOnMainThread
import com.teldaria.bluecrew.data.util.plusHours
import com.teldaria.bluecrew.data.util.shortDayName
import com.teldaria.bluecrew.data.util.startOfWeek
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.domain.chat.dpToPx
import com.teldaria.bluecrew.domain.chat.getColor
import com.teldaria.bluecrew.domain.chat.getString
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.domain.mappers.ManagerJobsMapper
import com.teldaria.bluecrew.ui.base.BaseDemoFragment
import com.teldaria.bluecrew.ui.base.demo.DemoSeeder
import com.teldaria.bluecrew.ui.base.extensions.addTo
import com.teldaria.bluecrew.ui.base.extensions.refreshWhileSingle
import com.crashlytics.android.Crashlytics
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function3
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class MgrSchedulePresenter(controller: MgrScheduleController): BaseDemoFragment(),
    ScheduleContract.Presenter {

    /**
     * The cast throws if the controller does not implement ScheduleContract.View.
     */
    override val screenView = controller as ScheduleContract.View

    /**
     * Set once a company jobs request starts, so that later empty emissions in loadSchedule do not
     * launch another refresh.
     */
    private var refreshing = false


    //region | View |

    fun loadSchedule() {
        // Both bounds start from the start of the current week, so the window spans five whole
        // weeks: one week back and four ahead.
        val startDate = dateWeeksFromToday(-1)
        val endDate = dateWeeksFromToday(4)
        // combineLatest emits only after all three streams have emitted once, then again on any
        // change. Empty jobs or workshifts trigger refresh() unless a refresh has started or the
        // user is a demo user.
        val subscription = Flowable.combineLatest(database.mgrJobStore().observeJobs(), database.mgrWorkshiftStore().observeWorkshifts(startDate, endDate), database.mgrTimestampStore().observeTimestampsBetween(startDate, endDate), Function3 { jobs: List<MgrJob>, workshifts: List<MgrWorkshift>, timestamps: List<MgrTimestamp> ->
            if (!refreshing && !user.isDemo && (jobs.isEmpty() || workshifts.isEmpty())) refresh()
            val scheduleItems = ArrayList<MgrScheduleItem>()
            val today = Day()
            val tempCal = Calendar.getInstance()

            workshifts.forEach { workshift ->
                val job = jobs.firstOrNull { it.id == workshift.jobId } ?: return@forEach // skip workshift if job doesn't exist
                // tempCal holds the shift start so that dayOfWeek is taken from the shift's own
                // date.
                tempCal.time = workshift.startTime

                val day = workshift.day
                // The shift is padded by three hours on each side, so a 9:00 to 17:00 shift gives
                // a window of 6:00 to 20:00.
                val startTime = workshift.startTime.plusHours(-3).time
                val endTime = workshift.endTime.plusHours(3).time
                var checkedIn = 0
                var numOnLunch = 0
                var numOffDuty = 0
                // Counts are only computed once the padded window has opened, so future shifts
                // show zero for all three counts.
                if (startTime < System.currentTimeMillis()) {
                    val processedWorkers = ArrayList<Int>()
                    // newest timestamps first, so only each worker's latest one is counted
                    timestamps.reversed().forEach { timestamp ->
                        if (timestamp.jobId == workshift.jobId && timestamp.shift == workshift.shift && !processedWorkers.contains(timestamp.workerId)) {
                            // A timestamp matches on jobId and shift number only, not on date.
                            // SHIFT_START and LUNCH_END both count as clocked in.
                            when (timestamp.type) {
                                ClockType.SHIFT_START, ClockType.LUNCH_END -> checkedIn++
                                ClockType.LUNCH_START -> numOnLunch++
                                ClockType.SHIFT_END -> numOffDuty++
                                else -> {}
                            }
                            // The worker is marked even for types not matched above, so any newer
                            // timestamp hides that worker's older ones.
                            processedWorkers.add(timestamp.workerId)
                        }
                    }
                }

                // Union of scheduled ids and onsite entries without duplicates. For example,
                // scheduled [1, 2] and onsite [2, 3] give 3.
                val numScheduled = workshift.scheduled.map { it.id }.plus(workshift.onsite).distinct().count()
                // Worker actions show only when someone is onsite and either the shift is today or
                // the current time is inside the padded window.
                val workerActionsVisibility = when {
                    workshift.onsite.isEmpty() -> View.GONE
                    day == today -> View.VISIBLE
                    System.currentTimeMillis().let { now -> startTime <= now && endTime >= now } -> View.VISIBLE
                    else -> View.GONE
                }

                // Past days get grey colours, today gets accent colours and future days get
                // primary or black. colorBackground -1 marks a normal row.
                scheduleItems.add(MgrScheduleItem(
                    colorDateText = when {
                        day == today -> getColor(R.color.accent_400)
                        day.before(today) -> getColor(R.color.grey_375)
                        else -> getColor(R.color.primary_300)
                    },
                    colorText = when {
                        day == today -> getColor(R.color.accent_500)
                        day.before(today) -> getColor(R.color.grey_500)
                        else -> getColor(R.color.black_t87)
                    },
                    colorBackground = -1,

                    day = day,
                    dayOfWeek = tempCal.shortDayName(),
                    workerCountVisibility = View.VISIBLE,
                    jobTitle = job.jobTitle,
                    jobId = workshift.jobId,
                    shift = workshift.shift,
                    hasConfirmedWorkers = numScheduled > 0,
                    showDetailsVisibility = workerActionsVisibility,
                    startTime = workshift.startTime,
                    timeRange = workshift.startTime.formatDateTimeRange(workshift.endTime),
                    workerCount = "$numScheduled/${job.workersNeeded}",
                    workersOnLunch = numOnLunch.toString(),
                    workersClockedIn = checkedIn.toString(),
                    workersClockedOut = numOffDuty.toString()
                ))
            }
            // The placeholder is added only when there is at least one item and none falls on
            // today, so an empty schedule stays empty.
            if (scheduleItems.isNotEmpty() && scheduleItems.firstOrNull { it.day == today } == null) {
                val cal = today.toCalendar()
                scheduleItems.add(MgrScheduleItem(
                    colorDateText = getColor(R.color.grey_250),
                    colorText = getColor(R.color.accent_500),
                    colorBackground = getColor(R.color.black_t87),
                    day = today,
                    dayOfWeek = cal.shortDayName(),
                    jobId = -1,
                    jobTitle = getString(R.string.placeholder_no_work_today),
                    shift = -1,
                    startTime = cal.time
                ))
            }
            // Sorting uses MgrScheduleItem's own ordering, which places the placeholder among the
            // shifts.
            scheduleItems.sort()
            scheduleItems.indices.forEach { i ->
                val scheduleItem = scheduleItems[i]
                // For three items on the same day, the first gets an 8dp top margin and shows the
                // day number. The last gets an 8dp bottom margin, and inner edges get 0, so the
                // group reads as one block.
                val topMargin = if (i > 0 && scheduleItems[i-1].day == scheduleItem.day) 0 else dpToPx(8)
                val dateNumVisibility = if (i > 0 && scheduleItems[i-1].day == scheduleItem.day) View.GONE else View.VISIBLE
                val bottomMargin = if (i < scheduleItems.size-1 && scheduleItems[i+1].day == scheduleItem.day) 0 else dpToPx(8)
                scheduleItems[i] = scheduleItem.copy(marginTop = topMargin, dayNumberVisibility = dateNumVisibility, marginBottom = bottomMargin)
            }
            // The finished list is the combineLatest result delivered to showScheduleItems. Errors
            // go to CrashLog.
            scheduleItems
        }).observeOnMainThread().subscribe({ screenView.showScheduleItems(it) }, CrashLog)
        subscription.addTo(screenView.disposable)
    }


    //endregion


    //region | Helpers |

    fun refresh() {
        // Returns early while isRefreshing() reports true.
        if (isRefreshing()) return // if already refreshing - do nothing
        val startTime = System.currentTimeMillis()
        // Demo users never hit the network. The database is reseeded, which re-emits through the
        // streams in loadSchedule.
        if (user.isDemo) { // if logged in as demo - just reseed the database (skip web request)
            DemoSeeder().seedDatabase()
            val layout = screenView.refreshLayout
            layout?.isRefreshing = true
            // The indicator is turned on and then cleared 200 ms later by RefreshStopper, which
            // holds only the layout.
            Handler(Looper.getMainLooper()).postDelayed(RefreshStopper(layout), 200L)
        }
        else if (user.isPending) { // if pending - refresh user (to check if approved/declined)
            // A still-pending user triggers no data request. Once the status comes back as not
            // pending, refresh() runs again and takes another branch.
            val subscription = BlueCrewApi.getUserStatus(user).refreshWhileSingle { screenView.refreshLayout }
                .subscribe({ u ->
                        if (!u.isPending) refresh() // if no longer pending, try refreshing data again
                    }, { e -> if (e.reportNonNetworkError()) Crashlytics.logException(e.fillInStackTrace())
                        screenView.showError(R.string.error_refresh_failed, error = e, onRetry = { refresh() })
                    })
            subscription.addTo(screenView.disposable)
        }
        else { // otherwise - just refresh data
            // Set before the request so that loadSchedule's empty-data check does not start a
            // second request.
            refreshing = true
            // Success goes to RefreshTracker, which only logs timing. New data is expected to
            // reach the screen through the database streams observed in loadSchedule.
            val subscription = BlueCrewApi.getCompanyJobs(database, user.companyId).refreshWhileSingle { screenView.refreshLayout }.observeOnMainThread()
                .subscribe(RefreshTracker(startTime), Consumer { e -> if (e.reportNonNetworkError()) Crashlytics.logException(e.fillInStackTrace())
                    // The retry action calls refresh() again, which passes through the same branch
                    // choice.
                    screenView.showError(R.string.error_refresh_failed, error = e, onRetry = { refresh() })
                })
            subscription.addTo(screenView.disposable)
        }
    }

    /**
     * Rolls back to the start of the current week, then adds whole weeks. For example, weeks = -1
     * subtracts 7 days.
     */
    private fun dateWeeksFromToday(weeks: Int): Date = Day().toCalendar().startOfWeek().addDays(weeks*7).time

    // minimal object used to stop refresh indicator after expired time
    class RefreshStopper(private val layout: SwipeRefreshLayout?): Runnable {
        /**
         * A null layout makes this a no-op.
         */
        override fun run() { layout?.isRefreshing = false }
    }

    // minimal (non-inner) class used to log the refresh duration (holds no reference to the presenter)
    private class RefreshTracker(private val startTime: Long): Consumer<ManagerJobsMapper> {
        /**
         * The duration is measured from the moment refresh() was called, not from when the request
         * was sent.
         */
        override fun accept(dto: ManagerJobsMapper) {
            logEvent(FirebaseEvent.REFRESH, FirebaseParam.SCREEN to "MGR_SCHEDULE", FirebaseParam.DURATION to (System.currentTimeMillis()-startTime))
        }
    }

    private object CrashLog: Consumer<Throwable> {
        /**
         * Only errors for which reportNonNetworkError() returns true are sent to Crashlytics. All
         * others are dropped silently.
         */
        override fun accept(e: Throwable) { if (e.reportNonNetworkError()) Crashlytics.logException(e.fillInStackTrace()) }
    }


    //endregion

}
