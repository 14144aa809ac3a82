/*
 * Flat timestamp record. Unlike the other responses, every field except is_no_phone is non-null
 * and has no default.
 */
package com.teldaria.bluecrew.domain.models.responses

import java.util.Date

data class MgrTimestampResponse(
        val id: Int,
        val is_no_phone: Boolean = false,
        val job_id: Int,
        val shift: Int,
        val time: Date,
        val type: String,
        val user_id: Int
)
