/*
 * Saves the given reviews into the store without clearing it first.
 */
package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.data.AppDatabase
import com.teldaria.bluecrew.data.models.Review

internal object ReviewReplacer {

    fun AppDatabase.replaceReviews(list: List<Review>) {
        reviewStore().saveReviews(list)
    }
}
