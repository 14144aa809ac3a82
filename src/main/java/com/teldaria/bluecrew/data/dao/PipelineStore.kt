package com.teldaria.bluecrew.data.dao

import com.teldaria.bluecrew.data.models.Pipeline

import io.reactivex.f_2

interface PipelineStore {
    fun observePipelines(): f_2<List<Pipeline>>
    fun savePipelines(pipelines: List<Pipeline>)
    /**
     * Pipelines are deleted one at a time by String id.
     */
    fun deletePipeline(id: String)
    fun clear()
}
