/*
 * Holds one scheduled shift with its planned start and end, optional clock times and an hours
 * status. The onsite flags are fixed from the status at construction, while progress and jobTime
 * read the system clock on each call, so their results change over time for the same instance.
 */
package com.teldaria.bluecrew.data.models

import com.teldaria.bluecrew.data.enums.HoursStatus
import com.teldaria.bluecrew.data.enums.JobTime
import java.util.Date

data class Workshift(val clockIn: Date?,
                     val clockOut: Date?,
                     val day: Day,
                     val endTime: Date,
                     val lunch: Int,
                     val pay: String?,
                     val shift: Int,
                     val startTime: Date,
                     val status: HoursStatus?) {
    val isInOnsite: Boolean = when (status) {
        HoursStatus.ONSITE_MISSING,
        HoursStatus.ONSITE_ONSITE,
        HoursStatus.ONSITE_OFFSITE,
        HoursStatus.APPROVED -> true
        else -> false
    }
    val isOutOnsite: Boolean = when (status) {
        HoursStatus.ONSITE_ONSITE,
        HoursStatus.OFFSITE_ONSITE,
        HoursStatus.APPROVED -> true
        else -> false
    }
    /**
     * Elapsed share of the shift in hundredths of a percent: start 0, end 1000 ms and now 250 give
     * 2500. The divisor is kept at least 1, and the result is clamped to 0..10000.
     */
    val progress: Int get() = (10000 * (System.currentTimeMillis() - startTime.time) / (endTime.time - startTime.time).coerceAtLeast(1)).toInt().coerceIn(0..10000)
    /**
     * CURRENT runs from the buffered start (clock-in buffer capped at 180 minutes) until endTime,
     * or until endTime plus the clock-out buffer while not clocked out. Before startTime it is
     * FUTURE, otherwise PAST.
     */
    fun jobTime(job: Job): JobTime {
        val currentTime = System.currentTimeMillis()
        val shiftStart = startTime.time - job.clockInBuffer.coerceAtMost(3 * 60) * 60L * 1000
        val shiftEnd = endTime.time + if (clockOut == null) job.clockOutBuffer * 60L * 1000 else 0L
        return when {
            (shiftStart <= currentTime && endTime.time >= currentTime) || (shiftStart <= currentTime && shiftEnd >= currentTime && clockOut == null) -> JobTime.CURRENT
            startTime.time > currentTime -> JobTime.FUTURE
            else -> JobTime.PAST
        }
    }
}
