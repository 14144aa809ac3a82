/*
 * Builds Timestamp models from an array of responses and tags them with the job and worker ids
 * held here; the import alias avoids a clash with this class's own name.
 */
package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.data.models.Timestamp
import com.teldaria.bluecrew.domain.mappers.TimestampMapper as TimestampListMapper
import com.teldaria.bluecrew.domain.models.responses.TimestampResponse
import io.reactivex.functions.Function

class TimestampMapper(private val jobId: String, private val workerId: Int) : Function<Array<TimestampResponse>, List<Timestamp>> {
    override fun apply(it: Array<TimestampResponse>): List<Timestamp> {
        return TimestampListMapper(jobId, workerId, it).toTimestamps()
    }
}
