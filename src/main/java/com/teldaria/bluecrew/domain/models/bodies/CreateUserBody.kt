/*
 * Read-only bundle of sign-up fields, where branch params, referrer code and source may be null
 * and the verification code is a required Int.
 */
package com.teldaria.bluecrew.domain.models.bodies

class CreateUserBody (
        val branchParams: String?,
        val firstName: String,
        val lastName: String,
        val password: String,
        val phone: String,
        val referrerCode: String?,
        val signups: String,
        val source: String?,
        val username: String,
        val verificationCode: Int,
        val zipcode: String
)
