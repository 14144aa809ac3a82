/*
 * Replaces the stored crews with the new list and saves the paired workers, run as an extension on
 * the database.
 */
package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.data.AppDatabase
import com.teldaria.bluecrew.data.models.MgrCrew
import com.teldaria.bluecrew.data.models.MgrWorker

internal object CrewWorkerReplacer {

    fun AppDatabase.replaceCrewsAndWorkers(crewsAndWorkers: Pair<List<MgrCrew>, List<MgrWorker>>) {
        // Clearing first drops crews missing from the new list; the worker store is not cleared,
        // only saved into.
        mgrCrewStore().clear()
        mgrCrewStore().saveCrews(crewsAndWorkers.first)
        mgrWorkerStore().saveWorkers(crewsAndWorkers.second)
    }
}
