/*
 * Holds a recruiter's name, subtitle, stats text and image URL, all optional.
 */
package com.teldaria.bluecrew.domain.models.responses

data class RecruiterResponse (
    val name: String? = null,
    val subtitle: String? = null,
    val stats: String? = null,
    val imageUrl: String? = null
)
