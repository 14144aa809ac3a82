/*
 * Maps Review models to ReviewItem rows, asking the view to format each creation time relative to
 * one reference moment.
 */
package com.teldaria.bluecrew.ui.screens.reviews

import com.teldaria.bluecrew.data.models.Review
import com.teldaria.bluecrew.ui.base.BaseContract
import com.teldaria.bluecrew.ui.base.items.ReviewItem
import java.util.Date

internal class ReviewItemsMapper(private val view: BaseContract.BaseView, private val reviews: List<Review>) {

    /**
     * This is captured once at construction, so every item from one mapper measures "time ago"
     * from the same instant.
     */
    private val now = Date()

    fun toItems() = reviews.map { ReviewItem(view.formatTimeAgo(now, it.createdAt), it.createdAt, it.down, it.reason, it.feedback, it.jobId, it.myRating, it.name, it.rating, it.id, it.up, it.url) }

}
