/*
 * Holds a job id, an integer shift number and a user id, all required.
 */
package com.teldaria.bluecrew.domain.models.bodies

class NoShowBody (
        val jobId: String,
        val shift: Int,
        val userId: String
)
