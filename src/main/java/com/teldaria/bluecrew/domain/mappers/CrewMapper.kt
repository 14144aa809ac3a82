package com.teldaria.bluecrew.domain.mappers

import com.teldaria.bluecrew.data.enums.Favorite
import com.teldaria.bluecrew.data.models.MgrCrew
import com.teldaria.bluecrew.data.models.MgrWorker
import com.teldaria.bluecrew.domain.models.responses.MgrCrewResponse
import java.util.Date

class CrewMapper(private val responses: Array<MgrCrewResponse>) {

    /**
     * A crew with no name is dropped. A missing createdAt becomes the current time.
     */
    fun toCrews(): List<MgrCrew> = responses.mapNotNull response@{ response ->
        MgrCrew(
            externalId = response.id,
            createdAt = response.createdAt ?: Date(),
            name = response.name ?: return@response null,
            workerExternalIds = response.users?.mapNotNull { it.external_id } ?: emptyList()
        )
    }

    /**
     * Workers from all crews are flattened without deduplication, so a worker in two crews appears
     * twice. Entries with user_id -1 or no external_id are skipped.
     */
    fun toWorkers(): List<MgrWorker> = responses.flatMap response@{ response ->
        response.users?.mapNotNull user@{ user ->
            if (user.user_id == -1 || user.external_id == null) null
            else MgrWorker(
                externalId = user.external_id,
                userId = user.user_id,
                isFavorite = Favorite.DEFAULT,
                name = user.first_name ?: "",
                phone = "",
                profilePictureUrl = user.profile_picture_url,
                surname = user.last_name ?: ""
            )
        } ?: emptyList()
    }
}
