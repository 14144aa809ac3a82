/*
 * Adds Calendar extension properties for common fields, each backed by a shared
 * CalendarFieldDelegate. It also has helpers to name months and weekdays, compare days, jump to a
 * day and shift by units. Mutating helpers change the receiver in place, and most return it so
 * calls chain, as in cal.startOfWeek().setFields(hourOfDay = 0). Display names use the default
 * locale.
 */
package com.teldaria.bluecrew.data.util

import com.teldaria.bluecrew.data.models.Day

import java.util.Calendar
import java.util.Locale

private val yearField = CalendarFieldDelegate(Calendar.YEAR)
private val monthField = CalendarFieldDelegate(Calendar.MONTH)
private val dayField = CalendarFieldDelegate(Calendar.DAY_OF_MONTH)
private val dayOfWeekField = CalendarFieldDelegate(Calendar.DAY_OF_WEEK)
private val dayOfYearField = CalendarFieldDelegate(Calendar.DAY_OF_YEAR)
private val hourOfDayField = CalendarFieldDelegate(Calendar.HOUR_OF_DAY)
private val minuteField = CalendarFieldDelegate(Calendar.MINUTE)
private val secondField = CalendarFieldDelegate(Calendar.SECOND)
private val millisecondField = CalendarFieldDelegate(Calendar.MILLISECOND)

var Calendar.year: Int by yearField

var Calendar.month: Int by monthField

var Calendar.day: Int by dayField

var Calendar.dayOfWeek: Int by dayOfWeekField

var Calendar.dayOfYear: Int by dayOfYearField

var Calendar.hourOfDay : Int by hourOfDayField

var Calendar.minute : Int by minuteField

var Calendar.second : Int by secondField

var Calendar.milliseconds : Int by millisecondField

fun Calendar.monthName(): String {
    return getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())
}

fun Calendar.shortDayName(): String {
    return getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())
}

/**
 * Time of day is ignored, and each calendar's fields are read in its own time zone.
 */
fun Calendar.isSameDay(cal: Calendar)
    = cal[Calendar.YEAR] == get(Calendar.YEAR) && cal[Calendar.DAY_OF_YEAR] == get(Calendar.DAY_OF_YEAR)

/**
 * Calendar.SUNDAY is 1, so this always lands on Sunday whatever the locale's first weekday is, and
 * keeps the time of day. From Wednesday (4) it adds -3 days.
 */
fun Calendar.startOfWeek() = addDays(1 - dayOfWeek)

// Moves this calendar to the given day, keeping its time of day.
fun Calendar.moveToDay(day: Day) {
    if (day.isSameDay(this)) return

    val calendar = day.toCalendar()
    // Years are shifted first so the day-of-year gap is then measured within the target year. From
    // day 300 to day 10 of the next year (equal year lengths), this adds 1 year and then
    // addDays(10 - 300).
    val yearDiff = calendar.year - this.year
    if (yearDiff != 0) {
        add(Calendar.YEAR, yearDiff)
    }
    val dayOfYearDiff = calendar.dayOfYear - this.dayOfYear
    if (dayOfYearDiff != 0) {
        addDays(dayOfYearDiff)
    }
}

// Fields left at Int.MAX_VALUE are not changed.
fun Calendar.setFields(year: Int = Int.MAX_VALUE,
                       month: Int = Int.MAX_VALUE,
                       day: Int = Int.MAX_VALUE,
                       hourOfDay : Int = Int.MAX_VALUE,
                       minute: Int = Int.MAX_VALUE,
                       second: Int = Int.MAX_VALUE,
                       milliseconds: Int = Int.MAX_VALUE): Calendar {
    if (year != Int.MAX_VALUE) {
        this.year = year
    }
    // This takes Calendar's zero-based MONTH value, so 0 is January.
    if (month != Int.MAX_VALUE) {
        this.month = month
    }
    if (day != Int.MAX_VALUE) {
        this.day = day
    }
    if (hourOfDay != Int.MAX_VALUE) {
        this.hourOfDay = hourOfDay
    }
    if (minute != Int.MAX_VALUE) {
        this.minute = minute
    }
    if (second != Int.MAX_VALUE) {
        this.second = second
    }
    if (milliseconds != Int.MAX_VALUE) {
        this.milliseconds = milliseconds
    }

    return this
}

fun Calendar.addDays(days: Int): Calendar {
    // DAY_OF_MONTH rolls over into month and year, so addDays(-1) on the first of a month gives
    // the last day of the previous month.
    add(Calendar.DAY_OF_MONTH, days)
    return this
}

fun Calendar.addHours(hours: Int): Calendar {
    add(Calendar.HOUR_OF_DAY, hours)
    return this
}

fun Calendar.addMinutes(minutes: Int): Calendar {
    add(Calendar.MINUTE, minutes)
    return this
}

fun Calendar.addMilliseconds(milliseconds: Int): Calendar {
    add(Calendar.MILLISECOND, milliseconds)
    return this
}
