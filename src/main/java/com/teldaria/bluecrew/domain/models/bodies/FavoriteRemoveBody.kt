/*
 * Wraps only a user id and, unlike FavoriteAddBody, carries no job id.
 */
package com.teldaria.bluecrew.domain.models.bodies

class FavoriteRemoveBody (
        val userId: String
)
