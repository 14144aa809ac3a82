/*
 * Clock events; isClockedIn is true only for SHIFT_START and LUNCH_END.
 */
package com.teldaria.bluecrew.data.enums

enum class ClockType(val isClockedIn: Boolean) {
    SHIFT_START(true),
    LUNCH_START(false),
    LUNCH_END(true),
    SHIFT_END(false)
}
