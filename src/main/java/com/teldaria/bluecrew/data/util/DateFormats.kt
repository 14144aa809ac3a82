/*
 * Holds shared US-locale date and time formatters. Each is built on first access and then reused.
 */
package com.teldaria.bluecrew.data.util

import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Locale

object DateFormats {

    val date by lazy {
        SimpleDateFormat("MMM d", Locale.US)
    }

    val dateWithDay by lazy {
        SimpleDateFormat("EEE, MMM d", Locale.US)
    }

    val dateWithDayAbbrev by lazy {
        SimpleDateFormat("EEE M/d", Locale.US)
    }


    val time by lazy {
        SimpleDateFormat("h:mma", Locale.US).apply {
            // Replaces the default AM/PM markers with lowercase ones, so a time renders like
            // 3:05pm.
            dateFormatSymbols = DateFormatSymbols(Locale.US).apply {
                amPmStrings = arrayOf("am", "pm")
            }
        }
    }

}
