/*
 * Ignores the incoming job list and returns the scheduled-jobs request for the user's external id,
 * so its only effect is to chain that fetch after an earlier step emits.
 */
package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.data.AppDatabase
import com.teldaria.bluecrew.data.models.Job
import com.teldaria.bluecrew.data.models.User
import io.reactivex.functions.Function
import io.reactivex.Single

class JobsForUserLoader(private val user: User, private val database: AppDatabase) : Function<List<Job>, Single<List<Job>>> {
    override fun apply(it: List<Job>): Single<List<Job>> {
        return BlueCrewApi.getScheduledJobs(database, user.externalId)
    }
}
