/*
 * Carries a pipeline listing. Every field is nullable with a null default, so a missing value
 * stays null rather than becoming 0 or false.
 */
package com.teldaria.bluecrew.domain.models.responses

/**
 * latitude and longitude are Doubles, while wage stays a String, so no numeric parsing of wage
 * happens here.
 */
class PipelineResponse(
        val city: String? = null,
        val companyId: String? = null,
        val companyName: String? = null,
        val description: String? = null,
        val dressCode: String? = null,
        val hours: Int? = null,
        val isWeekend: Boolean? = null,
        val latitude: Double? = null,
        val length: Int? = null,
        val logo: String? = null,
        val longitude: Double? = null,
        val pipelineId: String? = null,
        val shiftType: Int? = null,
        val startType: Int? = null,
        val state: String? = null,
        val title: String? = null,
        val wage: String? = null,
        val zipcode: String? = null
)
