/*
 * First clears the stored timestamps for this job and worker, then saves the given list, always in
 * that order.
 */
package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.data.AppDatabase
import com.teldaria.bluecrew.data.models.Timestamp

class TimestampSaver(private val jobId: String, private val workerId: Int) : (AppDatabase, List<Timestamp>) -> Unit {
    override fun invoke(database: AppDatabase, timestamps: List<Timestamp>) {
        database.timestampStore().deleteTimestampsFor(jobId, workerId)
        database.timestampStore().saveTimestamps(timestamps)
    }
}
