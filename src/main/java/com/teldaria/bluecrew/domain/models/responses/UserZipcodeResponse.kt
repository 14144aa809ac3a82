/*
 * Carries a status number and a zipcode eligibility flag from a response.
 */
package com.teldaria.bluecrew.domain.models.responses

class UserZipcodeResponse(
    val status: Int,
    val zipcode_eligible: Boolean
)
