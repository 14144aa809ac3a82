/*
 * Declares storage for Pipeline records: a Flowable of all pipelines, bulk save, deletion by
 * string id, and clearing.
 */
package com.teldaria.bluecrew.data.dao

import com.teldaria.bluecrew.data.models.Pipeline

import io.reactivex.Flowable

interface PipelineStore {
    fun observePipelines(): Flowable<List<Pipeline>>
    fun savePipelines(pipelines: List<Pipeline>)
    fun deletePipeline(id: String)
    fun clear()
}
