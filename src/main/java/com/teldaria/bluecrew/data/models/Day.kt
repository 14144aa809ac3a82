package com.teldaria.bluecrew.data.models

import com.teldaria.bluecrew.data.util.addDays
import com.teldaria.bluecrew.data.util.addMilliseconds
import com.teldaria.bluecrew.data.util.day
import com.teldaria.bluecrew.data.util.month
import com.teldaria.bluecrew.data.util.year
import java.util.Calendar
import java.util.GregorianCalendar

/**
 * Only the ranges of year, month and day are checked, and day is not checked against the month's
 * length.
 */
data class Day(
    val year: Int,
    val month: Int, //1-12
    val day: Int //1-31
) : Comparable<Day> {

    init {
        if (year !in 2000..2099) throw IllegalArgumentException("year outside valid range: $year")
        if (month !in 1..12) throw IllegalArgumentException("month outside valid range: $month")
        if (day !in 1..31) throw IllegalArgumentException("day outside valid range: $day")
    }

    constructor(c: Calendar) : this(
        c.year,
        c.month + 1, //calendar months start at 0
        c.day
    )

    /**
     * Today in the default time zone.
     */
    constructor() : this(GregorianCalendar.getInstance())

    /**
     * Constructs a new [Day] from a int representing a day.
     * A [Day] is stored in a 32 bit integer,
     * bits 11-31 used for years
     * bits 6-10 used for months
     * bits 0-5 used for day
     *
     * @param dayInt the int representing a day
     */
    constructor(dayInt: Int) : this(
        year = dayInt ushr 11,
        month = (dayInt shl 21) ushr 27,
        day = (dayInt shl 26) ushr 26
    )

    /**
     * From local midnight to the last millisecond of the day, both ends inclusive.
     */
    val dateRange by lazy {
        toCalendar().let { it.time..it.addDays(1).addMilliseconds(-1).time }
    }



    fun before(d: Day): Boolean = when {
        year < d.year -> true
        year > d.year -> false
        month < d.month -> true
        month > d.month -> false
        else -> day.let {
            when {
                it < d.day -> true
                else -> false
            }
        }
    }

    /**
     * Strictly later, meaning neither equal nor before.
     */
    fun after(d: Day) = this != d && !before(d)

    fun toCalendar(): Calendar = Calendar.getInstance().apply {
        set(this@Day.year, this@Day.month - 1, this@Day.day, 0, 0, 0) //calendar months start at 0
        set(Calendar.MILLISECOND, 0)
    }

    /**
     * Inverse of the Int constructor. Example: 2024-03-15 gives 15 + 3*64 + 2024*2048 = 4145359.
     */
    fun toDayInt(): Int = day + (month shl 6) + (year shl 11)

    /**
     * Checks if the supplied [Calendar] is on the same day
     * as this [Day] object
     */
    fun isSameDay(cal: Calendar): Boolean =
        cal.year == year
                && cal.month + 1 == month
                && cal.day == day

    override fun compareTo(other: Day): Int = when {
        this == other -> 0
        before(other) -> -1
        else -> 1
    }

    /**
     * Equal days always give equal hashes, as equals requires.
     */
    override fun hashCode(): Int = (day shl 2) + (month shl 8) + (year shl 13)

    override fun equals(other: Any?): Boolean = other is Day
            && other.day == day
            && other.month == month
            && other.year == year

    companion object {
        /**
         * Expects "yyyy-MM-dd", and the separators at 4 and 7 are not checked. A wrong length,
         * non-digits or out-of-range values return null because init's exception is caught.
         */
        fun fromDateString(dateString: String?): Day? = dateString
            ?.takeIf { it.length == "yyyy-MM-dd".length }
            ?.let {
                try {
                    Day(
                        year = it.substring(0, 4).toInt(), //yyyy
                        month = it.substring(5, 7).toInt(), //MM
                        day = it.substring(8).toInt() //dd
                    )
                } catch (e: Exception) {
                    null
                }
            }
    }
}
