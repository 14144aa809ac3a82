/*
 * Clock event ordered by date alone. The body field id is left out of equals, and clockingIn
 * follows the type.
 */
package com.teldaria.bluecrew.data.models

import com.teldaria.bluecrew.data.enums.ClockType

import java.util.Date

data class Timestamp(val date: Date, val jobId: String, val shift: Int, val type: ClockType) : Comparable<Timestamp> {

    override fun compareTo(other: Timestamp) = date.compareTo(other.date)

    var id: Int = 0

    val clockingIn get() = type.isClockedIn
}
