/*
 * Read-only bundle for a clock record: job id, shift number, time and type are required, while
 * location, accuracy, offline flags, user id and verification code may be null.
 */
package com.teldaria.bluecrew.domain.models.bodies

import java.util.Date

class ClockBody (
        val accuracy: Float?,
        val isOffline: Boolean?,
        val isUserInput: Boolean?,
        val jobId: String,
        val lastUpdateAt: Date?,
        val latitude: Double?,
        val longitude: Double?,
        val noPhoneClock: String?,
        val shift: Int,
        val time: Date,
        val type: String,
        val userId: String?,
        val verificationCode: Int?
)
