/*
 * Replaces the stored jobs: removeJobs(true) runs first, and then the given list is saved through
 * the same job store.
 */
package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.data.AppDatabase
import com.teldaria.bluecrew.data.models.Job

object JobsPersister : (AppDatabase, List<Job>) -> Unit {
    override fun invoke(database: AppDatabase, jobs: List<Job>) {
        database.jobStore().removeJobs(true)
        database.jobStore().saveJobs(jobs)
    }
}
