/*
 * Mutable holder of names, email and password, plus a nullable referrer code and source.
 */
package com.teldaria.bluecrew.domain.models.bodies

class CreateUserBody2 (
        var first_name: String,
        var last_name: String,
        var email: String,
        var password: String,
	var referrerCode: String?,
        var source: String?
)
