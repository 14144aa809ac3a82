/*
 * Declares three job time buckets, past, current and future, without data.
 */
package com.teldaria.bluecrew.data.enums

enum class JobTime {
    PAST,
    CURRENT,
    FUTURE
}
