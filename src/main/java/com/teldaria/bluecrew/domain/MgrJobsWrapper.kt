/*
 * Invokable object, so MgrJobsWrapper(response) reads as a call that builds a ManagerJobsMapper
 * from a jobs response.
 */
package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.domain.mappers.ManagerJobsMapper
import com.teldaria.bluecrew.domain.models.responses.MgrJobsResponse

internal object MgrJobsWrapper {

    operator fun invoke(mgrJobsResponse: MgrJobsResponse): ManagerJobsMapper {
        return ManagerJobsMapper(mgrJobsResponse)
    }
}
