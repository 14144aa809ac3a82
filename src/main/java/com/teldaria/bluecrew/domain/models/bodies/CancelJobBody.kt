/*
 * Carries a job id, a nullable reason and two read-only boolean flags.
 */
package com.teldaria.bluecrew.domain.models.bodies

class CancelJobBody (
        val allowOverride: Boolean,
        val jobId: String,
        val isManagerNotified: Boolean,
        val reason: String?
)
