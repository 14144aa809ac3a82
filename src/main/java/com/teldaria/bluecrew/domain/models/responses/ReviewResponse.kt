/*
 * Describes one review: its author, feedback, votes and ratings.
 */
package com.teldaria.bluecrew.domain.models.responses

import java.util.Date

/**
 * If created_at is not supplied, it takes the construction time; my_rating stays null when absent,
 * while rating falls back to 0.
 */
data class ReviewResponse (
    val created_at: Date = Date(),
    val down_votes: Int = 0,
    val feedback: String = "",
    val first_name: String = "",
    val id: Int = 0,
    val last_name: String = "",
    val my_rating: Int?=null,
    val rating: Float = 0f,
    val reason: String? = null,
    val up_votes: Int = 0,
    val url: String? = null
)
