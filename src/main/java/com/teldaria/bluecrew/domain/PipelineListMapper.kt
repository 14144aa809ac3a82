/*
 * RxJava Function that turns an array of pipeline responses into Pipeline models by wrapping the
 * array in a PipelineMapper.
 */
package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.data.models.Pipeline
import com.teldaria.bluecrew.domain.mappers.PipelineMapper
import com.teldaria.bluecrew.domain.models.responses.PipelineResponse
import io.reactivex.functions.Function

internal object PipelineListMapper : Function<Array<PipelineResponse>, List<Pipeline>> {

    override fun apply(array: Array<PipelineResponse>): List<Pipeline> = array.toPipelines()

    /**
     * A new PipelineMapper is built on each call, so the object keeps no state between emissions.
     */
    private fun Array<PipelineResponse>.toPipelines() = PipelineMapper(this).toPipelines()
}
