/*
 * Declares four confirmation statuses as plain constants carrying no data.
 */
package com.teldaria.bluecrew.data.enums

enum class ConfirmStatus {
    UNKNOWN,
    DENY,
    AFFIRM,
    EXPIRED
}
