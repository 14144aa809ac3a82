/*
 * RxJava Function mapping an array of review responses to Review models; the constructor's key is
 * passed to toReviews on every call.
 */
package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.data.models.Review
import com.teldaria.bluecrew.domain.mappers.ReviewMapper
import com.teldaria.bluecrew.domain.models.responses.ReviewResponse
import io.reactivex.functions.Function

internal class ReviewListMapper(private val key: String) : Function<Array<ReviewResponse>, List<Review>> {

    override fun apply(array: Array<ReviewResponse>): List<Review> = ReviewMapper(array).toReviews(key)
}
