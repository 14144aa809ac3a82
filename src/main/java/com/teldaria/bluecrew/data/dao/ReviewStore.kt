/*
 * Declares storage for Review records, observed as a Flowable per string key, fetched once by int
 * id, and saved singly or in bulk.
 */
package com.teldaria.bluecrew.data.dao

import com.teldaria.bluecrew.data.models.Review

import io.reactivex.Flowable
import io.reactivex.Single

interface ReviewStore {
    fun observeReviews(key: String): Flowable<List<Review>>
    fun getReview(id: Int): Single<Review>
    fun saveReviews(reviews: List<Review>)
    fun saveReview(review: Review)
    fun clear()
}
