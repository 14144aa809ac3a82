/*
 * Declares confirmation types; isPing is true for exactly the five PING_-prefixed constants and
 * false for the other six.
 */
package com.teldaria.bluecrew.data.enums

enum class ConfirmType(val isPing: Boolean) {
    ACCEPTED(false),
    APPLICATION(false),
    CANCEL(false),
    OVERLAP(false),
    OVERLAP_BUFFER(false),
    PING_ALERT(true),
    PING_APPLICATION(true),
    PING_CONFIRM(true),
    PING_LEAVE_NOW(true),
    PING_STANDBY(true),
    STANDBY(false);
}
