/*
 * Decides whether a browse request is needed by comparing the page's count with the number of
 * stored jobs.
 */
package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.data.AppDatabase
import com.teldaria.bluecrew.data.models.Job
import com.teldaria.bluecrew.domain.models.JobsPage
import io.reactivex.functions.Function
import io.reactivex.Single

class ScheduledJobsSyncChecker(private val database: AppDatabase, private val token: String) : Function<Pair<JobsPage, List<Job>>, Single<List<Job>>> {
    override fun apply(pair: Pair<JobsPage, List<Job>>): Single<List<Job>> {
        val (scheduledJobs, jobs) = pair
        // With a count of 5 against 3 stored jobs, browseJobs runs and its result is swapped for
        // the page's jobs; with equal sizes, those jobs are returned at once without any request.
        return if (scheduledJobs.count != jobs.size) {
            BlueCrewApi.browseJobs(database, token).map(ScheduledJobsSelector(scheduledJobs))
        } else {
            Single.just(scheduledJobs.jobs)
        }
    }
}
