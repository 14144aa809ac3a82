/*
 * Represents one shift of a job for a manager: its day, start and end times, worker ids grouped as
 * offsite with a cancel reason, onsite, and scheduled with a confirmation status, plus per-worker
 * ratings. The init block derives a single Long id from the job id and the shift index when the
 * object is built. The companion's createDemoShifts walks the job's date range one day at a time
 * and emits one shift per day, with every given worker listed as onsite.
 */
package com.teldaria.bluecrew.data.models

import com.teldaria.bluecrew.data.collections.IndexedArraySet
import com.teldaria.bluecrew.data.enums.CancelReason
import com.teldaria.bluecrew.data.enums.ConfirmStatus
import com.teldaria.bluecrew.data.enums.ThumbRating
import com.teldaria.bluecrew.data.util.addDays
import com.teldaria.bluecrew.data.util.moveToDay
import com.teldaria.bluecrew.data.util.toCalendar
import java.util.Date

data class MgrWorkshift(
    val day: Day,
    val endTime: Date,
    val jobId: Int,
    val offsite: List<Offsite>,
    val onsite: List<Int>,
    val scheduled: List<Scheduled>,
    val shift: Int,
    val startTime: Date,
    val workerRatings: IndexedArraySet<ThumbRating>,
) {
    data class Offsite(
        val id: Int,
        val reason: CancelReason
    )

    data class Scheduled(
        val id: Int,
        val confirmed: ConfirmStatus
    )

    /**
     * Declared in the class body, so equals, hashCode and copy ignore it; init overwrites the
     * default 0.
     */
    var id: Long = 0
        get() = field

    /**
     * Example: jobId 5, shift 2 gives 5 × 2^32 + 2 = 21474836482.
     */
    init {
        // Job id in the high 32 bits, shift index in the low bits
        id = (jobId.toLong() shl Int.SIZE_BITS) + shift.toLong()
    }

    companion object {
        fun createDemo(
            day: Day,
            endTime: Date,
            jobId: Int,
            offsite: List<Offsite> = listOf(),
            onsite: List<Int> = listOf(),
            scheduled: List<Scheduled> = listOf(),
            shift: Int = 0,
            startTime: Date,
            workerRatings: IndexedArraySet<ThumbRating> = IndexedArraySet()
        ) = MgrWorkshift(
            day, endTime, jobId, offsite, onsite, scheduled, shift, startTime, workerRatings
        )

        /**
         * startCal steps one day per pass, while startTimeCal and endTimeCal keep the job's time
         * of day and are moved onto each current day.
         */
        fun createDemoShifts(job: MgrJob, workers: List<MgrWorker>): List<MgrWorkshift> {
            val shifts = mutableListOf<MgrWorkshift>()

            val startCal = job.startDate.toCalendar()
            val startTimeCal = job.startDate.toCalendar()
            val endTimeCal = job.endDate.toCalendar()
            var i = 0

            while (startCal.time.before(job.endDate)) {
                val currDay = Day(startCal)

                startTimeCal.moveToDay(currDay)
                val startTime = startTimeCal.time

                endTimeCal.moveToDay(currDay)
                // An overnight job, for example 22:00 to 06:00, gets its end pushed to the next
                // day, so end never precedes start.
                if (startTime > endTimeCal.time) {
                    endTimeCal.addDays(1)
                }
                val endTime = endTimeCal.time

                // i++ numbers the shifts 0, 1, 2, … in day order, so each shift of a job gets a
                // distinct id.
                shifts += MgrWorkshift.createDemo(
                    day = currDay,
                    endTime = endTime,
                    jobId = job.id,
                    onsite = workers.map { it.id },
                    shift = i++,
                    startTime = startTime,
                )

                startCal.addDays(1)
            }

            return shifts
        }
    }
}
