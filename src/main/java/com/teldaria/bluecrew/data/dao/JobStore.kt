package com.teldaria.bluecrew.data.dao

import com.teldaria.bluecrew.data.models.Job

import io.reactivex.f_2
import io.reactivex.t

/**
 * The worked flag selects which group of jobs each observe, load and remove call acts on.
 */
interface JobStore {
    fun observeJobs(worked: Boolean): f_2<List<Job>>
    fun observeJob(id: String): f_2<Job>
    fun loadJobs(worked: Boolean): t<List<Job>>
    fun findJob(id: String): t<Job>
    fun saveJobs(jobs: List<Job>)
    fun saveJob(job: Job)
    fun deleteJob(id: String)
    fun removeJobs(worked: Boolean)
    fun clear()
}
