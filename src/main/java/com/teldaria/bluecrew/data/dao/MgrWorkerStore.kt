package com.teldaria.bluecrew.data.dao

import com.teldaria.bluecrew.data.models.MgrWorker

import io.reactivex.Flowable
import io.reactivex.Single

interface MgrWorkerStore {
    fun observeWorkers(): Flowable<List<MgrWorker>>
    fun observeWorkersByIds(workerIds : List<Int>): Flowable<List<MgrWorker>>
    /**
     * Looks up a single worker by id and returns it as Single, not Flowable.
     */
    fun getWorker(id: Int): Single<MgrWorker>
    fun saveWorkers(workers: List<MgrWorker>)
    fun saveWorker(worker: MgrWorker)
    fun clear()
}
