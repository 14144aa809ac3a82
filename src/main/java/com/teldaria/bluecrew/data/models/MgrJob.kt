/*
 * Holds one job's details and works out how many minutes of its minimum lunch a worker still owes
 * in a shift. It does this by pairing that worker's lunch-start timestamps with later lunch-end
 * timestamps. A companion builder fills in defaults for demo data.
 */
package com.teldaria.bluecrew.data.models

import com.teldaria.bluecrew.data.enums.ClockType
import com.teldaria.bluecrew.data.util.minutesBetween
import java.util.Date

data class MgrJob(
    val id: Int,
    val companyName: String,
    val endDate: Date,
    val externalId: String,
    val jobTitle: String,
    val minLunch: Int,
    val startDate: Date,
    val supervisor: String,
    val workersNeeded: Int
) {

    companion object {

        /**
         * Builds a job with placeholder defaults, so only the id, dates and externalId must be
         * given.
         */
        fun createDemo(
            id: Int,
            companyName: String = "DemoCompany",
            endDate: Date,
            externalId: String,
            jobTitle: String = "",
            minLunch: Int = 30,
            startDate: Date,
            supervisor: String = "",
            workersNeeded: Int = 0
        ): MgrJob {
            return MgrJob(
                id,
                companyName,
                endDate,
                externalId,
                jobTitle,
                minLunch,
                startDate,
                supervisor,
                workersNeeded
            )
        }
    }

    // Minutes of the minimum lunch still to be taken by the worker in the given shift;
    // an unfinished lunch counts up to the current time.
    fun calcLunchRemaining(timestamps: List<MgrTimestamp>, workerId: Int, shift: Int): Int {
        var lunchLeft = minLunch
        // A zero or negative minimum means nothing is owed.
        if (lunchLeft <= 0) {
            return 0
        }
        val shiftTimestamps = timestamps.filter { it.jobId == id && it.workerId == workerId && it.shift == shift }
        val lunchIns = shiftTimestamps.filter { it.type == ClockType.LUNCH_START }
        lunchIns.forEach { lunchIn ->
            val lunchOut = shiftTimestamps.firstOrNull { it.date.after(lunchIn.date) && it.type == ClockType.LUNCH_END }
            // With no end yet, the lunch is still running, so the current time closes it.
            lunchLeft -= (lunchOut?.date ?: Date()).minutesBetween(lunchIn.date)
            if (lunchLeft <= 0) {
                return 0
            }
        }
        return lunchLeft.coerceAtLeast(0)
    }

}
