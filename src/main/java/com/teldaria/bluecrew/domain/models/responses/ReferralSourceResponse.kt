/*
 * Pairs a referral source's id with its name and source code; all three are required and non-null.
 */
package com.teldaria.bluecrew.domain.models.responses

data class ReferralSourceResponse(
    val id: Int,
    val name: String,
    val source_code: String
)
