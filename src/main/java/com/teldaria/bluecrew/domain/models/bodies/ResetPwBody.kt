/*
 * Wraps only a username string, with no password or other field.
 */
package com.teldaria.bluecrew.domain.models.bodies

class ResetPwBody (
        val username: String
)
