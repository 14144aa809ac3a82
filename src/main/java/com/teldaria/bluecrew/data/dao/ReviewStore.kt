package com.teldaria.bluecrew.data.dao

import com.teldaria.bluecrew.data.models.Review

import io.reactivex.f_2
import io.reactivex.t

interface ReviewStore {
    /**
     * Reviews are observed by a String key but fetched one at a time by Int id.
     */
    fun observeReviews(key: String): f_2<List<Review>>
    fun getReview(id: Int): t<Review>
    fun saveReviews(reviews: List<Review>)
    fun saveReview(review: Review)
    fun clear()
}
