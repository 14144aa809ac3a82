/*
 * Converts an array of pipeline responses into Pipeline models and drops any response that has no
 * weekend flag or has a null or blank id. Missing text fields become empty strings, missing
 * numbers become -1 and missing coordinates become 0.0. The street is always empty, street2 is
 * always null, and logo is passed through unchanged.
 */
package com.teldaria.bluecrew.domain.mappers

import com.teldaria.bluecrew.data.models.Address
import com.teldaria.bluecrew.data.models.Pipeline
import com.teldaria.bluecrew.domain.models.responses.PipelineResponse

class PipelineMapper(private val pipelineResponses: Array<PipelineResponse>) {

    fun toPipelines(): List<Pipeline> {
        val pipelines = mutableListOf<Pipeline>()

        pipelineResponses.forEach { pipelineResponse ->
            val isWeekend = pipelineResponse.isWeekend
            val pipelineId = pipelineResponse.pipelineId

            // Both isWeekend and a non-blank pipelineId are required, so an id made only of
            // whitespace makes the entry null; a kept pipelineId becomes externalId.
            val pipeline = if (isWeekend == null || pipelineId.isNullOrBlank()) null else Pipeline(
                address = Address(
                    city = pipelineResponse.city ?: "",
                    latitude = pipelineResponse.latitude ?: 0.0,
                    longitude = pipelineResponse.longitude ?: 0.0,
                    state = pipelineResponse.state ?: "",
                    street = "",
                    street2 = null,
                    zipcode = pipelineResponse.zipcode ?: ""
                ),
                companyId = pipelineResponse.companyId ?: "",
                companyName = pipelineResponse.companyName ?: "",
                description = pipelineResponse.description ?: "",
                dressCode = pipelineResponse.dressCode ?: "",
                externalId = pipelineId,
                hours = pipelineResponse.hours ?: -1,
                isWeekend = isWeekend,
                length = pipelineResponse.length ?: -1,
                logo = pipelineResponse.logo,
                shiftType = pipelineResponse.shiftType ?: -1,
                startType = pipelineResponse.startType ?: -1,
                title = pipelineResponse.title ?: "",
                wage = pipelineResponse.wage ?: ""
            )

            // Null entries are skipped, so the result keeps input order but can be shorter than
            // the input array.
            pipeline?.let { pipelines.add(it) }
        }

        return pipelines
    }

}
