/*
 * Immutable record of one review of a job, with a companion factory whose arguments all have
 * defaults, so callers name only the fields they need.
 */
package com.teldaria.bluecrew.data.models

import java.util.Date

data class Review(
    val id: Int,
    val jobId: String,
    val createdAt: Date,
    val down: Int,
    val feedback: String,
    val myRating: Int,
    val name: String,
    val rating: Float,
    val reason: String?,
    val up: Int,
    val url: String?
) {
    companion object {
        /**
         * Unnamed fields default to empty strings, zeros, nulls and the current time, and pass
         * straight through in declaration order.
         */
        fun createDemo(
            id: Int = 0,
            jobId: String = "",
            createdAt: Date = Date(),
            down: Int = 0,
            feedback: String = "",
            myRating: Int = 0,
            name: String = "",
            rating: Float = 0F,
            reason: String? = null,
            up: Int = 0,
            url: String? = null,
        ) = Review(
            id,
            jobId,
            createdAt,
            down,
            feedback,
            myRating,
            name,
            rating,
            reason,
            up,
            url,
        )
    }
}
