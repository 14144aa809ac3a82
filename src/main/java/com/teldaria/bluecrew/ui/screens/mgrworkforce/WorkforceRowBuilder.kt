/*
 * Builds the rows of the manager workforce list. For each workshift whose job exists and passes
 * the job filter, it makes one row per worker who is onsite or scheduled on that shift. The active
 * bottom-nav tab and its sub-tab then narrow those workers by crew, rating or clock state. Display
 * fields come from the worker's clock timestamps for that job and shift. All inputs are read-only
 * lists given at construction, and buildRows collects into a local list that it sorts before
 * returning.
 */
package com.teldaria.bluecrew.ui.screens.mgrworkforce

import com.teldaria.bluecrew.domain.chat.getString as getString2
import android.view.View
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.CancelReason
import com.teldaria.bluecrew.data.enums.ClockType
import com.teldaria.bluecrew.data.enums.Favorite
import com.teldaria.bluecrew.data.enums.ThumbRating
import com.teldaria.bluecrew.data.models.Day
import com.teldaria.bluecrew.data.models.MgrCrew
import com.teldaria.bluecrew.data.models.MgrJob
import com.teldaria.bluecrew.data.models.MgrTimestamp
import com.teldaria.bluecrew.data.models.MgrWorker
import com.teldaria.bluecrew.data.models.MgrWorkshift
import com.teldaria.bluecrew.data.util.formatDateTimeRange
import com.teldaria.bluecrew.data.util.isToday
import com.teldaria.bluecrew.domain.chat.getString
import java.util.Date

class WorkforceRowBuilder(
    private val mgrWorkshifts: List<MgrWorkshift>,
    private val mgrJobs: List<MgrJob>,
    private val mgrWorkers: List<MgrWorker>,
    private val mgrCrews: List<MgrCrew>,
    private val timestamps: List<MgrTimestamp>,
    private val checkedWorkforceIds: List<String>,
    private val jobFilter: String,
    private val tabs: MgrWorkforcePresenter.TabState,
    private val day: Day
) {

    /**
     * Maps every crew one-to-one into a summary item, with no tab or job filtering.
     */
    fun crewSummaries(): List<MgrWorkforceCrewItem> {
        return mgrCrews.map { crew ->
            MgrWorkforceCrewItem(
                createdAt = crew.createdAt,
                id = crew.id,
                title = crew.title,
                workerIds = crew.workerIds
            )
        }
    }

    fun buildRows(): List<MgrWorkforceItem> {
        val rows = mutableListOf<MgrWorkforceItem>()
        // Compared with the builder's day to set detailsVisibility: when day is after this value,
        // details are GONE.
        val today = Day()
        val tabMenuId = tabs.bottomNavId
        // Holds either a fixed sub-tab string resource id or, on the crews tab, a crew id that is
        // matched against MgrCrew.id.
        val tabTitleId = tabs.tabTag

        mgrWorkshifts.forEach ws@{ workshift ->
            val job: MgrJob = mgrJobs.find { j: MgrJob -> j.id == workshift.jobId } ?: return@ws
            // A blank filter keeps every job; otherwise the title must match exactly.
            if (jobFilter.isNotBlank() && jobFilter != job.jobTitle) return@ws

            val clockTimestamps: List<MgrTimestamp> =
                timestamps.filter { t: MgrTimestamp -> t.jobId == workshift.jobId && t.shift == workshift.shift }.sorted()

            mgrWorkers.forEach worker@{ worker ->
                val onsite = workshift.onsite.any { id: Int -> id == worker.id }
                val scheduled = workshift.scheduled.any { w: MgrWorkshift.Scheduled -> w.id == worker.id }
                // A worker who is neither onsite nor scheduled gets no row; one who is both still
                // gets a single row for this workshift.
                if (!onsite && !scheduled) return@worker

                if (tabMenuId == R.id.bn_crews) {
                    // Crew membership is checked by externalId, not by worker id. If no crew has
                    // an id equal to tabTitleId, the worker is excluded.
                    val matchesFilter = when (tabTitleId) {
                        R.string.tab_all -> true
                        R.string.tab_favorite -> worker.favorite == Favorite.FAVORITE
                        else -> mgrCrews.find { c: MgrCrew -> c.id == tabTitleId }?.workerIds?.contains(worker.externalId) == true
                    }
                    if (!matchesFilter) return@worker
                }

                // A worker with no rating entry counts as UNRATED, so the unrated tab includes
                // them.
                val rating: ThumbRating = workshift.workerRatings[worker.id] ?: ThumbRating.UNRATED
                if (tabMenuId == R.id.bn_ratings) {
                    // An unrecognised sub-tab excludes every worker, because the else branch is
                    // false.
                    val ratingMatch = when (tabTitleId) {
                        R.string.tab_all -> true
                        R.string.tab_bad -> rating == ThumbRating.RATING_BAD
                        R.string.tab_good -> rating == ThumbRating.RATING_GOOD
                        R.string.tab_unrated -> rating == ThumbRating.UNRATED
                        else -> false
                    }
                    if (!ratingMatch) return@worker
                }

                val workerClockTimes: List<MgrTimestamp> =
                    clockTimestamps.filter { t: MgrTimestamp -> t.workerId == worker.id }
                // Clock state comes only from the latest timestamp. clockedIn also requires a
                // non-null type whose isClockedIn is true.
                val latestTimestamp: MgrTimestamp? = workerClockTimes.lastOrNull()
                val clockType: ClockType? = latestTimestamp?.type
                val clockedIn = clockType != null && clockType.isClockedIn

                if (tabMenuId == R.id.bn_timeclock) {
                    val clockMatch = when (tabTitleId) {
                        R.string.tab_all -> true
                        R.string.tab_in -> clockedIn
                        // "Not here" means the worker has no timestamps at all for this job and
                        // shift.
                        R.string.tab_not_here -> clockType == null
                        R.string.tab_on_lunch -> clockType == ClockType.LUNCH_START
                        R.string.tab_out -> clockType == ClockType.SHIFT_END
                        else -> false
                    }
                    if (!clockMatch) return@worker
                }

                // Key used to restore checkbox state from checkedWorkforceIds. It joins the two
                // values with no separator.
                val workforceId = worker.externalId + workshift.jobId
                // Checkboxes appear on every tab except hours and the 0 id.
                val isCheckable = tabMenuId != R.id.bn_hours && tabMenuId != 0
                val workerCrews = mgrCrews.filter { c: MgrCrew -> c.workerIds.contains(worker.externalId) }
                val showExtra = tabMenuId == R.id.bn_hours || tabMenuId == R.id.bn_timeclock
                // Only an offsite entry for this worker with reason NO_SHOW counts. Other cancel
                // reasons leave noShow false.
                val noShow = workshift.offsite.any { w: MgrWorkshift.Offsite ->
                    w.id == worker.id && w.reason == CancelReason.NO_SHOW
                }

                // Branches are tried in order, and 0 means no icon. A no-show on the timeclock or
                // hours tab gets the masked icon even if the worker has a SHIFT_START. Hours-tab
                // workers who did show get 0.
                val iconRes = when {
                    (tabMenuId == R.id.bn_timeclock || tabMenuId == R.id.bn_hours) && noShow -> {
                        R.drawable.ic_password_masked
                    }

                    tabMenuId == R.id.bn_timeclock -> {
                        when (clockType) {
                            ClockType.LUNCH_START -> R.drawable.ic_restaurant_menu_24dp
                            ClockType.LUNCH_END, ClockType.SHIFT_START -> R.drawable.ic_alarm_on_24dp
                            ClockType.SHIFT_END -> R.drawable.ic_alarm_off_24dp
                            else -> 0
                        }
                    }

                    tabMenuId == R.id.bn_ratings && rating == ThumbRating.RATING_BAD -> {
                        R.drawable.ic_thumb_down_24dp
                    }

                    tabMenuId == R.id.bn_ratings && rating == ThumbRating.RATING_GOOD -> {
                        R.drawable.ic_thumb_up_24dp
                    }

                    tabMenuId == R.id.bn_crews && worker.favorite == Favorite.FAVORITE -> {
                        R.drawable.ic_favorite_24dp
                    }

                    else -> 0
                }

                // hoursVisibility is VISIBLE when an icon is set or, on hours and timeclock, when
                // a clock type exists. time spans from the first clock-in to the last clock-out;
                // it is null when there is no clock-in.
                rows.add(
                    MgrWorkforceItem(
                        checkable = isCheckable,
                        checkboxVisibility = if (isCheckable) View.VISIBLE else View.INVISIBLE,
                        clockedIn = clockedIn,
                        crewNames = workerCrews.map { it: MgrCrew -> it.title },
                        detailsVisibility = if (day.after(today)) View.GONE else View.VISIBLE,
                        favorite = worker.favorite,
                        flexboxVisibility = if (tabMenuId == R.id.bn_crews) View.VISIBLE else View.GONE,
                        hoursTotalVisibility = if (showExtra) View.VISIBLE else View.GONE,
                        hoursVisibility = if (iconRes == 0 && (!showExtra || clockType == null)) View.GONE else View.VISIBLE,
                        imageUrl = worker.profileUrl,
                        isChecked = checkedWorkforceIds.contains(workforceId),
                        jobId = job.id,
                        jobExternalId = job.externalId,
                        jobTitle = job.jobTitle,
                        lunchRemaining = job.calcLunchRemaining(
                            workerClockTimes,
                            worker.id,
                            workshift.shift
                        ),
                        minLunch = job.minLunch,
                        name = worker.name,
                        noShow = noShow,
                        optIcon = iconRes,
                        phone = worker.phone ?: "",
                        rating = rating,
                        scheduledHours = job.startDate.formatDateTimeRange(job.endDate),
                        shift = workshift.shift,
                        time = workerClockTimes.firstOrNull { it.clockingIn }?.date?.formatDateTimeRange(workerClockTimes.lastOrNull { !it.clockingIn }?.date),
                        totalHours = formatHours(workerClockTimes),
                        type = clockType,
                        timestamps = workerClockTimes,
                        workerExternalId = worker.externalId,
                        workerId = worker.id,
                        workforceId = workforceId
                    )
                )
            }
        }

        // Order comes from MgrWorkforceItem's own comparison, not from workshift or worker order.
        rows.sort()
        return rows
    }

    /**
     * Walks the timestamps in list order. A clock-in while out starts an interval, and a clock-out
     * while in adds that interval. Repeated ins keep the first start, and repeated outs add
     * nothing.
     */
    private fun formatHours(list: List<MgrTimestamp>): String {
        var elapsed = 0L
        var startTime: Date? = null
        var clockedIn = false

        list.forEach { timestamp ->
            if (timestamp.clockingIn && !clockedIn) {
                startTime = timestamp.date
            } else if (!timestamp.clockingIn && clockedIn) {
                startTime?.let { since -> elapsed += timestamp.date.time - since.time }
            }
            clockedIn = timestamp.clockingIn
        }
        // An interval still open is counted up to now only when it started today; otherwise it is
        // dropped.
        if (clockedIn) {
            startTime?.let { since -> if (since.isToday()) elapsed += System.currentTimeMillis() - since.time }
        }
        // Converts milliseconds to whole minutes, truncating any remainder.
        elapsed /= 60000

        // A negative total, such as a clock-out dated before its clock-in, yields an empty string.
        return if (elapsed < 0) {
            ""
        } else {
            // Example: 125 minutes gives hours 2 and minutes 5, so extra is 0 and the value is
            // "2.0". 173 minutes gives 2 and 53, so extra is 1 and the value is "3.0".
            val hours = (elapsed / 60).toFloat()
            val minutes = elapsed % 60
            // Leftover minutes rounded to the nearest quarter hour
            val extra = when {
                minutes in 0..7 -> .0f
                minutes in 8..22 -> .25f
                minutes in 23..37 -> .5f
                minutes in 38..52 -> .75f
                else -> 1f
            }
            // The total goes through the aliased getString2 from the chat domain into the
            // hours_today resource as a string.
            getString2(R.string.hours_today, (hours + extra).toString())
        }
    }

    /**
     * Each title appears once, in the order it is first seen.
     */
    fun jobTitles(): List<String> = mgrJobs.map { it.jobTitle }.distinct()
}
