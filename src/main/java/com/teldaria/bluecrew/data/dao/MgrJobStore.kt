/*
 * Declares storage for MgrJob records, observable in full or for a list of int ids, with bulk
 * save, bulk delete and clearing.
 */
package com.teldaria.bluecrew.data.dao

import com.teldaria.bluecrew.data.models.MgrJob

import io.reactivex.Flowable

interface MgrJobStore {
    fun observeJobs(): Flowable<List<MgrJob>>
    fun observeJobsByIds(ids: List<Int>): Flowable<List<MgrJob>>
    fun saveJobs(jobs: List<MgrJob>)
    fun deleteJobs(ids: List<Int>)
    fun clear()
}
