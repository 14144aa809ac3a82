/*
 * Holds required job and user ids plus an optional reason string.
 */
package com.teldaria.bluecrew.domain.models.bodies

class DontSendBackBody (
        val jobId: String,
        val reason: String?,
        val userId: String
)
