/*
 * Maps thumb ratings to the scores 0, 5 and 2, with a lenient reverse lookup.
 */
package com.teldaria.bluecrew.data.enums

enum class ThumbRating(val rating: Int) {
    UNRATED(0),
    RATING_GOOD(5),
    RATING_BAD(2);

    companion object {
        /**
         * Any other score, such as 3, falls back to UNRATED.
         */
        fun fromInt(i: Int): ThumbRating = when (i) {
            RATING_GOOD.rating -> RATING_GOOD
            RATING_BAD.rating -> RATING_BAD
            else -> UNRATED
        }
    }
}
