/*
 * Carries a profile picture's id and URL; both are optional and default to null.
 */
package com.teldaria.bluecrew.domain.models.responses

data class ProfilePicResponse (
    val id: String? = null,
    val url: String? = null
)
