/*
 * Starts the crew fetch from BlueCrewApi after a manager-jobs step completes; the
 * ManagerJobsMapper passed in and the stored user are both unused, and only the database reaches
 * the call.
 */
package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.data.AppDatabase
import com.teldaria.bluecrew.data.models.MgrCrew
import com.teldaria.bluecrew.data.models.MgrWorker
import com.teldaria.bluecrew.data.models.User
import com.teldaria.bluecrew.domain.mappers.ManagerJobsMapper
import io.reactivex.functions.Function
import io.reactivex.Single

class MgrSyncCrewsLoader(private val user: User, private val database: AppDatabase) : Function<ManagerJobsMapper, Single<Pair<List<MgrCrew>, List<MgrWorker>>>> {
    override fun apply(it: ManagerJobsMapper): Single<Pair<List<MgrCrew>, List<MgrWorker>>> {
        return BlueCrewApi.getCrew(database)
    }
}
