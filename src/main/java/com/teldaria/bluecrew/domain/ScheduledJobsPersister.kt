/*
 * Stores a scheduled page: a page with count 0 clears the whole job store, any other page runs
 * only removeJobs(false), and then the page's jobs are saved.
 */
package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.data.AppDatabase
import com.teldaria.bluecrew.domain.models.JobsPage

object ScheduledJobsPersister : (AppDatabase, JobsPage) -> Unit {
    override fun invoke(database: AppDatabase, page: JobsPage) {
        if (page.count == 0) {
            database.jobStore().clear()
        } else {
            database.jobStore().removeJobs(false)
        }
        database.jobStore().saveJobs(page.jobs)
    }
}
