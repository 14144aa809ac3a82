/*
 * Requests pipelines for the user's external id after the jobs step; the job list itself is
 * ignored, so this only orders the pipeline fetch after the jobs arrive.
 */
package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.data.AppDatabase
import com.teldaria.bluecrew.data.models.Job
import com.teldaria.bluecrew.data.models.Pipeline
import com.teldaria.bluecrew.data.models.User
import io.reactivex.functions.Function
import io.reactivex.Single

class PipelinesForJobsLoader(private val user: User, private val database: AppDatabase) : Function<List<Job>, Single<List<Pipeline>>> {
    override fun apply(it: List<Job>): Single<List<Pipeline>> {
        return BlueCrewApi.getPipelines(database, user.externalId)
    }
}
