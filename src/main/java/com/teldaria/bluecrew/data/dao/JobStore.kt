/*
 * Declares storage for Job records chosen by a worked flag or an id. Observe methods return
 * Flowables, load and find return one-shot Singles, and the rest write or delete.
 */
package com.teldaria.bluecrew.data.dao

import com.teldaria.bluecrew.data.models.Job

import io.reactivex.Flowable
import io.reactivex.Single

interface JobStore {
    fun observeJobs(worked: Boolean): Flowable<List<Job>>
    fun observeJob(id: String): Flowable<Job>
    fun loadJobs(worked: Boolean): Single<List<Job>>
    fun findJob(id: String): Single<Job>
    fun saveJobs(jobs: List<Job>)
    fun saveJob(job: Job)
    fun deleteJob(id: String)
    fun removeJobs(worked: Boolean)
    fun clear()
}
