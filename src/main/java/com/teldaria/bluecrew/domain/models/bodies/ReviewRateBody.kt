/*
 * Wraps just one integer rating, with no job id or reason.
 */
package com.teldaria.bluecrew.domain.models.bodies

class ReviewRateBody (
        val rating: Int
)
