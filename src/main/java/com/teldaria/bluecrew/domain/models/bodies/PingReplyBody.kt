/*
 * Every field is nullable: location, accuracy, update time, ping id, response text and
 * transportation.
 */
package com.teldaria.bluecrew.domain.models.bodies

import java.util.Date

class PingReplyBody (
        val accuracy: Float?,
        val lastUpdateAt: Date?,
        val latitude: Double?,
        val longitude: Double?,
        val pingId: String?,
        val response: String?,
        val transportation: String?
)
