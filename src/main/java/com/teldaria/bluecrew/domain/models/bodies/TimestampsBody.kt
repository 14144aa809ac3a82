/*
 * Pairs a job id with an integer shift number, both required.
 */
package com.teldaria.bluecrew.domain.models.bodies

class TimestampsBody (
        val jobId: String,
        val shift: Int
)
