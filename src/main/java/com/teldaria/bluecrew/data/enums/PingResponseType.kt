/*
 * Declares three ping response kinds, negative, positive and none, without data.
 */
package com.teldaria.bluecrew.data.enums

enum class PingResponseType {
    NEGATIVE,
    POSITIVE,
    NONE
}
