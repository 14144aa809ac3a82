/*
 * Returns a Date offset from the current time by fixed 24-hour days, hours and minutes.
 */
package com.teldaria.bluecrew.data.util

import java.util.Date

object RelativeTime {
    fun dateFromNow(days: Int = 0, hours: Int = 0, minutes: Int = 0): Date
        = Date(System.currentTimeMillis() + days * 86400000L + hours * 3600000L + minutes * 60000L)
}
