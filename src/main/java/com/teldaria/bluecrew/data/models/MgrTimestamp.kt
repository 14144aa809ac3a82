package com.teldaria.bluecrew.data.models

import com.teldaria.bluecrew.data.enums.ClockType
import java.util.Date

data class MgrTimestamp(
    val id: Int,
    val date: Date,
    val jobId: Int,
    val isNoPhone: Boolean,
    val shift: Int,
    val type: ClockType,
    val workerId: Int
) : Comparable<MgrTimestamp> {

    /**
     * Ordering is by date alone, so two punches at the same instant compare as 0 even when other
     * fields differ.
     */
    override fun compareTo(other: MgrTimestamp): Int {
        return date.compareTo(other.date)
    }

    val clockingIn: Boolean
        get() = type.isClockedIn
}
