/*
 * Holds a job id and an integer rating, with nullable feedback and reason.
 */
package com.teldaria.bluecrew.domain.models.bodies

class ReviewBody (
        val feedback: String?,
        val jobId: String,
        val rating: Int,
        val reason: String?
)
