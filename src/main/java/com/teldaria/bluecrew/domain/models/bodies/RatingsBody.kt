/*
 * Wraps an array of RatingsItemBody entries in a single field.
 */
package com.teldaria.bluecrew.domain.models.bodies

class RatingsBody (
        val ratingsArray: Array<RatingsItemBody>
)
