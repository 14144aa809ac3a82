/*
 * Wraps an array of manager crew responses in a CrewMapper, which later steps split into crews and
 * workers.
 */
package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.domain.mappers.CrewMapper
import com.teldaria.bluecrew.domain.models.responses.MgrCrewResponse

object MgrCrewBundleFactory : (Array<MgrCrewResponse>) -> CrewMapper {
    override fun invoke(responses: Array<MgrCrewResponse>): CrewMapper {
        return CrewMapper(responses)
    }
}
