/*
 * Turns a list of jobs into schedule rows grouped by day, plus a map from each day's int key to a
 * status color. Each job's shifts become ShiftRow values collected per Day; today's row is added
 * when other days exist, and every day gets a ScheduleDayItem whose color is derived from its
 * shifts. An upcoming-shifts label and a find-more-shifts row may follow, and the whole list is
 * sorted before returning. While walking shifts it also tells the view about today's completed or
 * active jobs, so building has side effects on the view.
 */
package com.teldaria.bluecrew.ui.screens.schedule

import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.collections.IndexedArraySet
import com.teldaria.bluecrew.data.enums.HoursStatus.APPROVED
import com.teldaria.bluecrew.data.enums.HoursStatus.DAY_OFF
import com.teldaria.bluecrew.data.enums.HoursStatus.HIDDEN
import com.teldaria.bluecrew.data.enums.HoursStatus.MISSING_MISSING
import com.teldaria.bluecrew.data.enums.HoursStatus.NO_SHOW
import com.teldaria.bluecrew.data.enums.JobTime
import com.teldaria.bluecrew.data.models.Day
import com.teldaria.bluecrew.data.models.Job
import com.teldaria.bluecrew.data.util.appendToList
import com.teldaria.bluecrew.data.util.formatDateTimeRange
import com.teldaria.bluecrew.data.util.shortDayName
import com.teldaria.bluecrew.domain.chat.getQuantityString
import com.teldaria.bluecrew.domain.chat.getString
import com.teldaria.bluecrew.domain.services.LocationTracker
import com.teldaria.bluecrew.ui.base.dialog.SpannableBuilder
import com.teldaria.bluecrew.ui.base.extensions.clockInText
import com.teldaria.bluecrew.ui.base.extensions.clockOutText
import com.teldaria.bluecrew.ui.base.extensions.statusColor
import com.teldaria.bluecrew.ui.base.extensions.toCoordinates
import com.teldaria.bluecrew.ui.base.status.StatusColor
import com.teldaria.bluecrew.ui.screens.schedule.items.ScheduleDayItem
import com.teldaria.bluecrew.ui.screens.schedule.items.ScheduleFindItem
import com.teldaria.bluecrew.ui.screens.schedule.items.ScheduleItem
import com.teldaria.bluecrew.ui.screens.schedule.items.ScheduleUpcomingItem
import com.teldaria.bluecrew.ui.screens.schedule.items.ScheduleRow.ShiftRow

class ScheduleBuilder(private val view: ScheduleContract.ScheduleView2) {

    fun buildSchedule(jobs: List<Job>, numberOfRecJobs: Int)
    : Pair<List<ScheduleItem>, IndexedArraySet<StatusColor>> {
        // build the day status array
        val currentDay = Day()
        // Today is seeded orange before any shift is read, so the returned color map always holds
        // today even when there are no jobs.
        val dayStatus = IndexedArraySet<StatusColor>().apply { put(currentDay.toDayInt(), StatusColor.ORANGE) }

        val userCoordinates = view.user.address.coordinates ?: LocationTracker.lastLocation?.toCoordinates()

        // map all shifts to their day
        val now = System.currentTimeMillis()
        // Insertion-ordered by first shift seen for each day; the final sort decides the displayed
        // order anyway.
        val days = LinkedHashMap<Day, MutableList<ShiftRow>>()
        for (job in jobs) {
            val jobCoordinates = job.address.coordinates
            // Distance is only worked out for jobs that have not ended and have coordinates; if
            // milesFrom yields null there is no distance text, e.g. 3 becomes "3 mi".
            val shiftDistance = if (job.endTime.time >= now && jobCoordinates != null) {
                jobCoordinates.milesFrom(userCoordinates)?.let { "$it mi" }
            } else null
            for (shift in job.shifts) {
                // These fire once per shift falling today, so a job with several shifts today
                // calls the view several times.
                if (shift.day == currentDay && job.isTerminal) view.showCompletedJob(job)
                if (shift.day == currentDay && !job.isTerminal) view.showActiveJob(job)
                // Because && binds tighter than ||, this skips every hidden shift and only those
                // standby shifts dated before today.
                if (shift.status == HIDDEN || shift.day.before(currentDay) && job.isStandby) continue
                val jobTime = shift.jobTime(job)
                val isBeforeToday = jobTime == JobTime.PAST
                // Standby wins over time, so a current standby shift is grey, not orange; past
                // non-standby shifts fall back to the shift's own status color.
                val dayColor = when {
                    job.isStandby -> StatusColor.GREY
                    jobTime == JobTime.CURRENT -> StatusColor.ORANGE
                    jobTime == JobTime.FUTURE -> StatusColor.BLUE
                    else -> shift.statusColor
                }
                // Distance is kept only for today or later, non-standby, non-day-off shifts.
                val pendingDistance = shiftDistance.takeIf { !isBeforeToday && !job.isStandby && shift.status != DAY_OFF }
                // Past shifts show their pay; otherwise day off, applied standby, or plain standby
                // text in that order, else no text.
                val statusText = when {
                    isBeforeToday -> shift.pay
                    shift.status == DAY_OFF -> getString(R.string.day_off)
                    job.isStandby && job.isApplication -> getString(R.string.applied)
                    job.isStandby -> getString(R.string.standby)
                    else -> null
                }
                // A past shift whose status color is red gets the error icon even if it is
                // approved; approved shifts otherwise get the check.
                val icon = when {
                    isBeforeToday && shift.statusColor == StatusColor.RED -> R.drawable.ic_error_24dp
                    shift.status == APPROVED -> R.drawable.ic_check_circle_24dp
                    else -> R.drawable.ic_circle_chevron_right_18dp
                }
                val scheduleShift = ShiftRow(
                    color = dayColor,
                    distance = pendingDistance,
                    statusText = statusText,
                    icon = icon,
                    jobId = job.externalId,
                    progress = 10000.takeIf{ jobTime != JobTime.CURRENT || job.isStandby} ?: shift.progress,
                    shift = shift.shift,
                    startTime = shift.startTime.time,
                    // no time range for standby jobs or days off
                    timeRange = shift.takeUnless{ job.isStandby || shift.status == DAY_OFF }?.let{ when {
                        // Upcoming and current shifts show their scheduled range; past shifts show
                        // no-show, missing timestamps when both clock times are null, or the
                        // actual clock-in and clock-out text.
                        !isBeforeToday -> shift.startTime.formatDateTimeRange(shift.endTime)
                        shift.status == NO_SHOW -> getString(R.string.no_show)
                        shift.status == MISSING_MISSING || shift.clockIn == null && shift.clockOut == null ->
                            getString(R.string.missing_timestamps)
                        else -> SpannableBuilder().apply {
                            append(shift.clockInText)
                            append(" - ")
                            append(shift.clockOutText)
                        }.toString()
                    }},
                    title = if (view.user.isOnInterview) job.title else job.companyName
                )
                days.appendToList(shift.day, scheduleShift)
            }
        }

        // add current day to list so a row appears even if there are no shifts today
        if (days.isNotEmpty() && days[currentDay] == null) {
            days[currentDay] = mutableListOf()
        }

        // build days list
        val scheduleItems = mutableListOf<ScheduleItem>()
        for ((day, shifts) in days) {
            // Sorted in place by ShiftRow's own ordering.
            shifts.sort()
            // Checked top down: today is always orange; then any red shift makes the day red, any
            // blue makes it blue, all grey makes it grey, a past day is green, else blue. For a
            // past day with one grey and one green shift this yields green; with a red and a blue,
            // red.
            val status = when {
                day == currentDay -> StatusColor.ORANGE
                shifts.any { it.color == StatusColor.RED } -> StatusColor.RED
                shifts.any { it.color == StatusColor.BLUE } -> StatusColor.BLUE
                shifts.all { it.color == StatusColor.GREY } -> StatusColor.GREY
                day.before(currentDay) -> StatusColor.GREEN
                else -> StatusColor.BLUE
            }
            // Overwrites the seeded entry for today with the same orange.
            dayStatus.put(day.toDayInt(), status)
            // add weekday
            val dayName = day.toCalendar().shortDayName()
            // only show new interview chip if the day has shifts
            val newInterview = view.user.isOnInterview && shifts.isNotEmpty()
            val isActive = day == currentDay
            scheduleItems.add(ScheduleDayItem(day, dayName, shifts, newInterview, isActive))
        }

        // if a future day is scheduled, add an "upcoming shifts" label
        if (scheduleItems.isNotEmpty() && scheduleItems.any { it.day.after(currentDay) }) {
            scheduleItems.add(ScheduleUpcomingItem(currentDay))
        }

        // add find more shifts row
        if (!view.user.isInactive && numberOfRecJobs > 0
                && (!view.user.isOnInterview || scheduleItems.isNotEmpty())) {
            scheduleItems.add(ScheduleFindItem(currentDay,
                if (view.user.isOnInterview) getString(R.string.find_other_interview)
                else getQuantityString(R.plurals.fill_schedule_jobs_available,
                    numberOfRecJobs, numberOfRecJobs
                )
            ))
        }

        // Orders days, the upcoming label and the find row together by ScheduleItem's comparison.
        scheduleItems.sort()
        return scheduleItems to dayStatus
    }
}
