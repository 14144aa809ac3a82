/*
 * Describes one shift with its day, in and out times, start and end times, status and pay; lunch
 * defaults to 0.
 */
package com.teldaria.bluecrew.domain.models.responses

import java.util.Date

/**
 * `in` needs backticks because in is a Kotlin keyword.
 */
data class ShiftResponse(

    val day: String? = null,
    val `in`: Date? = null,
    val lunch: Int = 0,
    val out: Date? = null,
    val shift: Int? = null,
    val status: String? = null,
    val pay: String? = null,
    val startTime: Date? = null,
    val endTime: Date? = null

)
