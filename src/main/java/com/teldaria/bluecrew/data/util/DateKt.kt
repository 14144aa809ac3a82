/*
 * Shifts, formats and compares Dates. The plus helpers add fixed millisecond lengths, where a day
 * is always 24 hours, so across a daylight-saving change the clock time moves, unlike
 * Calendar.addDays. Day checks go through default-zone Calendars made by toCalendar. The between
 * helpers round partial units away from zero.
 */
package com.teldaria.bluecrew.data.util

import java.util.Calendar
import java.util.Date

private const val MinuteInMillis = 60000L
private const val HourInMillis = MinuteInMillis * 60
private const val DayInMillis = HourInMillis * 24

fun Date.plusDaysHoursMinutes(days: Int = 0, hours: Int = 0, minutes: Int = 0): Date
    = Date(time + days * DayInMillis + hours * HourInMillis + minutes * MinuteInMillis)

fun Date.plusDays(days: Int) = Date(time + days * DayInMillis)

fun Date.plusHours(hours: Int) = Date(time + hours * HourInMillis)

fun Date.plusMinutes(minutes: Int) = Date(time + minutes * MinuteInMillis)

fun Date.formatDate(dayOfWeek: Boolean = true): String =
    (if (dayOfWeek) DateFormats.dateWithDay else DateFormats.date).format(this)

fun Date.formatDateRange(endDate: Date, dayOfWeek: Boolean = true): String =
    if (isSameDay(endDate)) formatDate(dayOfWeek) else "${formatDate(dayOfWeek)} - ${endDate.formatDate(dayOfWeek)}"


/**
 * Every ":00" substring is removed, so "10:00" becomes "10" and "10:05:00" becomes "10:05".
 */
fun Date.formatTime(dropZeroSeconds: Boolean = true): String {
    var str = DateFormats.time.format(this)
    if (dropZeroSeconds) {
        str = str.replace(":00", "")
    }
    return str
}

/**
 * The end time is left out when it is null or equal to the start.
 */
fun Date.formatDateTimeRange(endDate: Date?): String = "${formatTime()}${
    if (endDate == null || this == endDate) "" else " - ${endDate.formatTime()}"
}"


fun Date.isSameDay(date: Date): Boolean {
    return toCalendar().isSameDay(date.toCalendar())
}

fun Date.isToday(): Boolean {
    val diffMillis = time - System.currentTimeMillis()
    // Dates more than a day from now are rejected before any Calendar is built.
    return if (diffMillis > DayInMillis || diffMillis < -DayInMillis) {
        false
    } else {
        isSameDay(Date())
    }
}

fun Date.isTomorrow(): Boolean {
    val diffMillis = time - System.currentTimeMillis()
    // Tomorrow can only be 0 to 48 hours ahead, so any other gap returns false without the
    // Calendar check.
    return if (diffMillis > DayInMillis * 2 || diffMillis < 0) {
        false
    } else {
        toCalendar().isSameDay(Calendar.getInstance().addDays(1))
    }
}

fun Date.isYesterday(): Boolean {
    val diffMillis = time - System.currentTimeMillis()
    return if (diffMillis > 0 || diffMillis < -DayInMillis * 2) {
        false
    } else {
        toCalendar().isSameDay(Calendar.getInstance().addDays(-1))
    }
}

/**
 * The result is positive when this Date is after the argument. A 61-second gap gives (61000 +
 * 59999) / 60000 = 2 minutes, and -61 seconds gives -2.
 */
fun Date.minutesBetween(date: Date): Int = date.time.roundedDivide(time, MinuteInMillis).toInt()

fun Date.hoursBetween(date: Date): Int = date.time.roundedDivide(time, HourInMillis).toInt()

fun Date.daysBetween(date: Date): Int = date.time.roundedDivide(time, DayInMillis).toInt()

// Divides (from - this) by unit, rounding away from zero.
private fun Long.roundedDivide(from: Long, unit: Long): Long {
    // A zero difference takes the else branch and yields (1 - unit) / unit = 0.
    val diff = from - this
    return (if (diff > 0) {
        diff + unit - 1
    } else {
        diff - unit + 1
    }) / unit
}

/**
 * Each call creates a new Calendar in the default time zone and locale.
 */
fun Date.toCalendar(): Calendar = Calendar.getInstance().apply {
    time = this@toCalendar
}
