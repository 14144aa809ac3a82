/*
 * Pairs the page fixed at construction with whatever job list arrives, page first, which is the
 * input ScheduledJobsSyncChecker expects.
 */
package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.data.models.Job
import com.teldaria.bluecrew.domain.models.JobsPage
import io.reactivex.functions.Function

class ScheduledJobsWithJobsPairer(private val scheduledJobs: JobsPage) : Function<List<Job>, Pair<JobsPage, List<Job>>> {
    override fun apply(it: List<Job>): Pair<JobsPage, List<Job>> {
        return scheduledJobs to it
    }
}
