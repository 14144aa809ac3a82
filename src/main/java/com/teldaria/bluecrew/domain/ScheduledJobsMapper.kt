/*
 * Converts a scheduled-jobs response into a JobsPage by delegating to a new JobMapper; the
 * persister and the sync checker both accept that page type.
 */
package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.domain.mappers.JobMapper
import com.teldaria.bluecrew.domain.models.JobsPage
import com.teldaria.bluecrew.domain.models.responses.ScheduledJobsResponse
import io.reactivex.functions.Function

object ScheduledJobsMapper : Function<ScheduledJobsResponse, JobsPage> {
    override fun apply(it: ScheduledJobsResponse): JobsPage {
        return JobMapper().mapScheduledJobs(it)
    }
}
