/*
 * Wraps one code as a String, unlike the Int verification codes elsewhere.
 */
package com.teldaria.bluecrew.domain.models.bodies

class PhoneVerifyBody (
        val code: String
)
