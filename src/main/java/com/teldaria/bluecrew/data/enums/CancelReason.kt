/*
 * Declares the five cancel reasons as plain constants carrying no data.
 */
package com.teldaria.bluecrew.data.enums

enum class CancelReason {
    CANCELLED,
    NO_SHOW,
    DAY_OFF,
    DONT_SEND_BACK,
    REMOVED
}
