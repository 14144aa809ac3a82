/*
 * Maps each review response one-to-one into a Review tagged with the caller's jobId. The name is
 * the first and last name joined by a single space, and my_rating is normalised.
 */
package com.teldaria.bluecrew.domain.mappers

import com.teldaria.bluecrew.data.models.Review
import com.teldaria.bluecrew.domain.models.responses.ReviewResponse

class ReviewMapper(private val reviewResponses: Array<ReviewResponse>) {

    fun toReviews(jobId: String): List<Review> = reviewResponses.map { reviewResponse ->
        Review(
            id = reviewResponse.id,
            jobId = jobId,
            createdAt = reviewResponse.created_at,
            down = reviewResponse.down_votes,
            feedback = reviewResponse.feedback,
            myRating = when (reviewResponse.my_rating) {
                // A my_rating of 0 becomes -1 and 1 stays 1; any other value, such as 2, becomes
                // 0.
                0 -> -1
                1 -> 1
                else -> 0
            },
            name = reviewResponse.first_name + " " +reviewResponse.last_name,
            rating = reviewResponse.rating,
            reason = reviewResponse.reason,
            up = reviewResponse.up_votes,
            url = reviewResponse.url
        )
    }

}
