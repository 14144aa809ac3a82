/*
 * Maps favorite states to the integer codes 0, 1 and -1, with a lenient reverse lookup.
 */
package com.teldaria.bluecrew.data.enums

enum class Favorite(val fav: Int) {
    DEFAULT(0),
    FAVORITE(1),
    DONT_SEND_BACK(-1);

    companion object {
        /**
         * Any unmatched code, such as 2, falls back to DEFAULT.
         */
        fun fromInt(i: Int): Favorite = when (i) {
            FAVORITE.fav -> FAVORITE
            DONT_SEND_BACK.fav -> DONT_SEND_BACK
            else -> DEFAULT
        }
    }
}
