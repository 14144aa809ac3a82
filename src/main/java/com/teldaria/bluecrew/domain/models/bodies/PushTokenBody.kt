/*
 * Pairs a device type string with a token string, both required.
 */
package com.teldaria.bluecrew.domain.models.bodies

class PushTokenBody (
	val deviceType: String,
	val token: String
)
