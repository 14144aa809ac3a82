package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.data.AppDatabase
import com.teldaria.bluecrew.data.models.Job
import com.teldaria.bluecrew.domain.models.JobsPage
import io.reactivex.functions.Function
import io.reactivex.t

/**
 * Loads the stored jobs in the true group and pairs them with the scheduled page.
 */
class ScheduledJobsLoader(private val database: AppDatabase) : Function<JobsPage, t<Pair<JobsPage, List<Job>>>> {
    override fun apply(scheduledJobs: JobsPage): t<Pair<JobsPage, List<Job>>> {
        return database.accountDao.loadJobs(true).c(ScheduledJobsWithJobsPairer(scheduledJobs))
    }
}
