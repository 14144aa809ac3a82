/*
 * Declares storage for MgrTimestamp records: Flowables of all records or of those between two
 * Dates, single and bulk saves, deletion by int ids, and clearing.
 */
package com.teldaria.bluecrew.data.dao

import com.teldaria.bluecrew.data.models.MgrTimestamp

import io.reactivex.Flowable

import java.util.Date

interface MgrTimestampStore {
    fun observeTimestamps(): Flowable<List<MgrTimestamp>>
    fun observeTimestampsBetween(start: Date, end: Date): Flowable<List<MgrTimestamp>>
    fun saveTimestamps(timestamps: List<MgrTimestamp>)
    fun saveTimestamp(timestamp: MgrTimestamp)
    fun deleteTimestamps(ids: List<Int>)
    fun clear()
}
