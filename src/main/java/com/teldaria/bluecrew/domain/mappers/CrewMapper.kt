/*
 * Turns an array of crew responses into domain crews and the workers in them. toCrews and
 * toWorkers each walk the same stored array on their own, so either can be called first.
 */
package com.teldaria.bluecrew.domain.mappers

import com.teldaria.bluecrew.data.enums.Favorite
import com.teldaria.bluecrew.data.models.MgrCrew
import com.teldaria.bluecrew.data.models.MgrWorker
import com.teldaria.bluecrew.domain.models.responses.MgrCrewResponse
import java.util.Date

class CrewMapper(private val responses: Array<MgrCrewResponse>) {

    /**
     * A response with no name is dropped. A missing creation date becomes the current time, and
     * users with no external_id are left out of workerIds.
     */
    fun toCrews(): List<MgrCrew> = responses.mapNotNull response@{ response ->
        MgrCrew(
            id = response.id,
            createdAt = response.createdAt ?: Date(),
            title = response.name ?: return@response null,
            workerIds = response.users?.mapNotNull { it.external_id } ?: emptyList()
        )
    }

    /**
     * Workers from all crews are merged into one list with no de-duplication, so a user in two
     * crews appears twice. Users with user_id -1 or no external_id are skipped, and phone is
     * always empty.
     */
    fun toWorkers(): List<MgrWorker> = responses.flatMap response@{ response ->
        response.users?.mapNotNull user@{ user ->
            if (user.user_id == -1 || user.external_id == null) null
            else MgrWorker(
                externalId = user.external_id,
                id = user.user_id,
                favorite = Favorite.DEFAULT,
                firstName = user.first_name ?: "",
                phone = "",
                profileUrl = user.profile_picture_url,
                lastName = user.last_name ?: ""
            )
        } ?: emptyList()
    }
}
