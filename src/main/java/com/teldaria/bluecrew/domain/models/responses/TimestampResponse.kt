/*
 * Records one timestamp with its id, type, date and a no-phone flag that defaults to false.
 */
package com.teldaria.bluecrew.domain.models.responses

import java.util.Date

data class TimestampResponse(
    val id: Int = -1,
    val is_no_phone: Boolean = false,
    val date: Date? = null,
    val type: String? = null
)
