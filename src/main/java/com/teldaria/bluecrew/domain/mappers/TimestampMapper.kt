/*
 * Builds Timestamp models for one job and worker from timestamp responses, keeping input order and
 * skipping entries that lack a date or a valid type.
 */
package com.teldaria.bluecrew.domain.mappers

import com.teldaria.bluecrew.data.enums.ClockType
import com.teldaria.bluecrew.data.models.Timestamp
import com.teldaria.bluecrew.domain.models.responses.TimestampResponse

class TimestampMapper(
    private val jobId: String,
    private val workerId: Int,
    private val timestamps: Array<TimestampResponse>
) {

    fun toTimestamps(): List<Timestamp> {
        val timestamps = mutableListOf<Timestamp>()

        this.timestamps.forEach { timestampResponse ->
            val type = timestampResponse.type?.let {
                // A type string that exactly names no ClockType constant maps to null instead of
                // throwing, so that entry is dropped.
                try { ClockType.valueOf(it) } catch (e: IllegalArgumentException) { null }
            }
            val date = timestampResponse.date

            if (date != null && type != null) {
                timestamps.add(Timestamp(date, jobId, workerId, type))
            }
        }

        return timestamps
    }

}
