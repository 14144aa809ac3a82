/*
 * Converts an array of job responses into Job models by delegating to a fresh JobMapper, always
 * passing true as the second argument.
 */
package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.data.models.Job
import com.teldaria.bluecrew.domain.mappers.JobMapper
import com.teldaria.bluecrew.domain.models.responses.JobResponse
import io.reactivex.functions.Function

object JobResponseMapper : Function<Array<JobResponse<String>>, List<Job>> {
    override fun apply(it: Array<JobResponse<String>>): List<Job> {
        return JobMapper().mapJobs(it, true)
    }
}
