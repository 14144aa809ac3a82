/*
 * Holds a password and a username as two required strings.
 */
package com.teldaria.bluecrew.domain.models.bodies

class LoginBody (
        val password: String,
        val username: String
)
