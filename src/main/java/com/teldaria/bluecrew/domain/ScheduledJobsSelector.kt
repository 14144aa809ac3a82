/*
 * Discards the list it receives and returns the jobs from the page given at construction, so a
 * browse result is replaced by the page's own jobs.
 */
package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.data.models.Job
import com.teldaria.bluecrew.domain.models.JobsPage
import io.reactivex.functions.Function

class ScheduledJobsSelector(private val scheduledJobs: JobsPage) : Function<List<Job>, List<Job>> {
    override fun apply(it: List<Job>): List<Job> {
        return scheduledJobs.jobs
    }
}
