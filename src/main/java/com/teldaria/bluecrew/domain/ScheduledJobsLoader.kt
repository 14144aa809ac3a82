/*
 * Reads the stored jobs with loadJobs(true) and pairs them with the scheduled page held here,
 * producing the input that ScheduledJobsSyncChecker compares.
 */
package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.data.AppDatabase
import com.teldaria.bluecrew.data.models.Job
import com.teldaria.bluecrew.domain.models.JobsPage
import io.reactivex.functions.Function
import io.reactivex.Single

class ScheduledJobsLoader(private val database: AppDatabase) : Function<JobsPage, Single<Pair<JobsPage, List<Job>>>> {
    override fun apply(scheduledJobs: JobsPage): Single<Pair<JobsPage, List<Job>>> {
        return database.jobStore().loadJobs(true).map(ScheduledJobsWithJobsPairer(scheduledJobs))
    }
}
