package com.teldaria.bluecrew.data.dao

import com.teldaria.bluecrew.data.models.MgrTimestamp

import io.reactivex.f_2

import java.util.Date

interface MgrTimestampStore {
    fun observeTimestamps(): f_2<List<MgrTimestamp>>
    /**
     * Like observeTimestamps, but limited to the range from start to end.
     */
    fun observeTimestampsBetween(start: Date, end: Date): f_2<List<MgrTimestamp>>
    fun saveTimestamps(timestamps: List<MgrTimestamp>)
    fun saveTimestamp(timestamp: MgrTimestamp)
    fun deleteTimestamps(ids: List<Int>)
    fun clear()
}
