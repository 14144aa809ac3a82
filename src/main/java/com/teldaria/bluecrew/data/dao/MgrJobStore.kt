package com.teldaria.bluecrew.data.dao

import com.teldaria.bluecrew.data.models.MgrJob

import io.reactivex.f_2

interface MgrJobStore {
    fun observeJobs(): f_2<List<MgrJob>>
    /**
     * Takes a list of ids so that several jobs can be watched through one stream.
     */
    fun observeJobsByIds(ids: List<Int>): f_2<List<MgrJob>>
    fun saveJobs(jobs: List<MgrJob>)
    fun deleteJobs(ids: List<Int>)
    fun clear()
}
