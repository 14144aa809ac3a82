/*
 * Declares storage for Timestamp records addressed by a string key plus a timestamp id, which the
 * observe and delete methods both take.
 */
package com.teldaria.bluecrew.data.dao

import com.teldaria.bluecrew.data.models.Timestamp

import io.reactivex.Flowable

interface TimestampStore {
    fun observeTimestampsFor(key: String, timestampId: Int): Flowable<List<Timestamp>>
    fun saveTimestamps(timestamps: List<Timestamp>)
    fun saveTimestamp(timestamp: Timestamp)
    fun deleteTimestampsFor(key: String, timestampId: Int)
    fun clear()
}
