package com.teldaria.bluecrew.data.dao

import com.teldaria.bluecrew.data.models.MgrWorker

import io.reactivex.f_2
import io.reactivex.t

interface MgrWorkerStore {
    fun observeWorkers(): f_2<List<MgrWorker>>
    fun observeWorkersByIds(workerIds : List<Int>): f_2<List<MgrWorker>>
    /**
     * Looks up a single worker by id and returns it as t, not f_2.
     */
    fun getWorker(id: Int): t<MgrWorker>
    fun saveWorkers(workers: List<MgrWorker>)
    fun saveWorker(worker: MgrWorker)
    fun clear()
}
