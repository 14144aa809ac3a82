/*
 * Converts model values to and from primitives and flat strings: dates to epoch millis, Day to an
 * int, and pipe-separated lists of workshifts, offsites, scheduled entries, ints and ratings. Each
 * parse method mirrors a format method, so the two must change together. Workshifts use a
 * fixed-width record per shift: parseWorkshifts walks a cursor through the string, and
 * formatWorkshifts writes the same layout back. Both keep one Calendar that holds the current
 * record's date while its time entries are read or written.
 */
package com.teldaria.bluecrew.data

import com.teldaria.bluecrew.data.collections.IndexedArraySet
import com.teldaria.bluecrew.data.enums.CancelReason
import com.teldaria.bluecrew.data.enums.ClockType
import com.teldaria.bluecrew.data.enums.ConfirmStatus
import com.teldaria.bluecrew.data.enums.Favorite
import com.teldaria.bluecrew.data.enums.HoursStatus
import com.teldaria.bluecrew.data.enums.ThumbRating
import com.teldaria.bluecrew.data.models.Day
import com.teldaria.bluecrew.data.models.MgrWorkshift
import com.teldaria.bluecrew.data.models.Workshift
import com.teldaria.bluecrew.data.util.addDays
import com.teldaria.bluecrew.data.util.day
import com.teldaria.bluecrew.data.util.hourOfDay
import com.teldaria.bluecrew.data.util.minute
import com.teldaria.bluecrew.data.util.month
import java.util.Calendar
import java.util.Date

class WorkshiftConverter {

    fun toDate(timestamp: Long?) = if (timestamp == null) null else Date(timestamp)

    fun toEpochMillis(date: Date?) = date?.time

    fun dayToInt(day: Day) = day.toDayInt()

    fun intToDay(day: Int) = Day(day)

    /**
     * An empty string gives an empty list here, where split alone would give a list holding one
     * empty string.
     */
    fun splitPipes(string: String): List<String>
            = if (string.isEmpty()) listOf() else string.split("|")

    /**
     * Appends each item with a trailing pipe, then drops the last pipe: ["a","b"] builds "a|b|"
     * and returns "a|b", and an empty list returns "".
     */
    fun joinPipes(list: List<String>): String {
        val sb = StringBuilder()
        list.forEach { sb.append(it).append('|') }
        if (sb.length > 1) sb.deleteCharAt(sb.lastIndex)
        return sb.toString()
    }

    /**
     * Record layout: 7-digit day int, start HHmm, three 5-char time entries (end, clock-in,
     * clock-out), 3-digit lunch, 3-digit shift, one status char, then optional pay text up to the
     * next pipe.
     */
    fun parseWorkshifts(string: String): List<Workshift> {
        val cal = Calendar.getInstance()
        cal.set(Calendar.MILLISECOND, 0)
        val shifts = mutableListOf<Workshift>()
        // i0 is the read cursor. For empty input next stays -1, so the loop never runs.
        var i0 = if (string.isEmpty()) -1 else 0
        var next = string.indexOf('|')
        // A single record without a pipe still gets one loop pass. Later passes find next by
        // searching from the cursor.
        if (next == -1 && string.isNotEmpty()) next = string.length
        var prevTime: Date? = null

        // Reads a 5-char time entry: a day marker ('+' next day, '-' previous day, '=' same day,
        // anything else means no time) followed by HHmm.
        fun readTime(): Date? {
            // cal still holds the current record's date and start time, so only the hour and
            // minute are replaced below.
            val dayOffset = when (string[i0]) {
                '+' -> 1
                '-' -> -1
                '=' -> 0
                else -> {
                    // An entry without a marker (the formatter writes "_____") still takes up five
                    // characters.
                    i0 += 5
                    return null
                }
            }
            cal.hourOfDay = string.substring(i0 + 1, i0 + 3).toInt()
            cal.minute = string.substring(i0 + 3, i0 + 5).toInt()
            i0 += 5
            if (dayOffset != 0) {
                // On day 31 the offset is applied with no check against the start. The date is
                // then restored so later entries in this record use the record's own day.
                if (cal.day == 31) {
                    cal.addDays(dayOffset)
                    val time = cal.time
                    cal.addDays(-dayOffset)
                    return time
                }
                // Otherwise the offset is applied only when the time falls on the wrong side of
                // the start (prevTime). For example, a start of 22:00 with "+0600" gives 06:00 on
                // the same day, which is before 22:00, so the time moves to the next day.
                if (prevTime != null) {
                    var time = cal.time
                    if (if (dayOffset > 0) prevTime!!.after(cal.time) else cal.time.after(prevTime)) {
                        cal.addDays(dayOffset)
                        time = cal.time
                        cal.addDays(-dayOffset)
                    }
                    return time
                }
                return cal.time
            }
            return cal.time
        }

        while (next != -1) {
            val day = intToDay(string.substring(i0, i0 + 7).toInt())
            val year = day.year
            // Day's month is 1-based, while Calendar months are 0-based.
            val month = day.month - 1
            val dayNum = day.day
            val hour = string.substring(i0 + 7, i0 + 9).toInt()
            val minute = string.substring(i0 + 9, i0 + 11).toInt()
            // Seconds are zeroed here. Milliseconds were zeroed once at the top and set() leaves
            // that field alone.
            cal.set(year, month, dayNum, hour, minute, 0)
            i0 += 11
            val startTime = cal.time
            prevTime = startTime
            val endTime = readTime()
            val clockIn = readTime()
            val clockOut = readTime()

            val lunch = string.substring(i0, i0 + 3).toInt()
            i0 += 3
            val shift = string.substring(i0, i0 + 3).toInt()
            i0 += 3
            val status = HoursStatus.fromAbbr(string[i0])
            i0++
            next = string.indexOf('|', i0)
            val end = if (next == -1) string.length else next
            // endTime must carry a day marker, or the !! throws. Pay is null when nothing sits
            // between the status char and the pipe.
            shifts += Workshift(
                clockIn,
                clockOut,
                day,
                endTime!!,
                lunch,
                if (end > i0) string.substring(i0, end) else null,
                shift,
                startTime,
                status
            )
            // When next is -1 this resets i0 to 0, but the loop then ends.
            i0 = next + 1
        }
        return shifts
    }

    fun formatWorkshifts(list: List<Workshift>): String {
        val cal = Calendar.getInstance()
        cal.set(Calendar.MILLISECOND, 0)
        val sb = StringBuilder()
        // Pads single digits, so 7 is written as "07".
        fun StringBuilder.append2DigitNum(num: Int) {
            if (num < 10) this.append(0)
            this.append(num)
        }

        var prevShift: Workshift? = null
        fun appendClockTime(
            time: Date?,
            targetDay: Int
        ) {
            // Five underscores keep the fixed width, and readTime turns them back into null.
            if (time == null) sb.append("_____")
            else {
                var leap = false
                // At a month boundary, a previous shift ending at 23:59:59 marks the time as next day
                if (
                    cal.month != cal.addDays(+1).month &&
                    prevShift?.endTime?.hours == 23 &&
                    prevShift?.endTime?.minutes == 59 &&
                    (prevShift?.endTime?.seconds)!! > 58
                ) leap = true
                // cal must hold the time itself before its day is compared with the shift's day of
                // month.
                cal.time = time
                // A time on another day than the start is written as '-' when it falls before the
                // start, otherwise as '+'.
                sb.append(if (leap) '+' else if (cal.day == targetDay) '=' else if (time.before(prevShift!!.startTime)) '-' else '+')
                sb.append2DigitNum(cal.hourOfDay)
                sb.append2DigitNum(cal.minute)
            }
        }
        list.forEach {
            // Writes the 7-digit day int and the start HHmm that parseWorkshifts reads first.
            sb.append(it.day.toDayInt())
            cal.time = it.startTime
            sb.append2DigitNum(cal.hourOfDay)
            sb.append2DigitNum(cal.minute)
            // appendClockTime reads prevShift's start and end, so it must be set before the three
            // calls below.
            prevShift = it
            appendClockTime(it.endTime, it.day.day)
            appendClockTime(it.clockIn, it.day.day)
            appendClockTime(it.clockOut, it.day.day)
            // Writes lunch as three digits, so 45 becomes "045". Values below 0 or above 999 are
            // written as "000".
            when {
                it.lunch < 0 -> sb.append("000")
                it.lunch < 10 -> sb.append("00").append(it.lunch)
                it.lunch < 100 -> sb.append("0").append(it.lunch)
                it.lunch < 1000 -> sb.append(it.lunch)
                else -> sb.append("000")
            }
            when {
                it.shift < 0 -> sb.append("000")
                it.shift < 10 -> sb.append("00").append(it.shift)
                it.shift < 100 -> sb.append("0").append(it.shift)
                it.shift < 1000 -> sb.append(it.shift)
                else -> sb.append("000")
            }
            // A null status is written as '_'.
            sb.append(it.status?.abbr ?: '_')
            if (it.pay != null) sb.append(it.pay)
            sb.append('|')
        }
        if (sb.isNotEmpty()) sb.deleteCharAt(sb.lastIndex)
        return sb.toString()
    }

    /**
     * Each entry is "id/REASON". A non-numeric id or an unknown reason name throws.
     */
    fun parseOffsites(string: String): List<MgrWorkshift.Offsite> {
        if (string.isEmpty()) return listOf()
        return string.split("|").map {
            MgrWorkshift.Offsite(
                it.substringBefore('/').toInt(),
                CancelReason.valueOf(it.substringAfter('/'))
            )
        }
    }

    fun formatOffsites(list: List<MgrWorkshift.Offsite>): String {
        return list.joinToString("|") { it.id.toString() + '/' + it.reason.name }
    }

    /**
     * Each entry is "id/STATUS", parsed the same way as offsites, with ConfirmStatus names.
     */
    fun parseScheduled(string: String): List<MgrWorkshift.Scheduled> {
        if (string.isEmpty()) return listOf()
        return string.split("|").map {
            MgrWorkshift.Scheduled(
                it.substringBefore('/').toInt(),
                ConfirmStatus.valueOf(it.substringAfter('/'))
            )
        }
    }

    fun formatScheduled(list: List<MgrWorkshift.Scheduled>): String {
        return list.joinToString("|") { it.id.toString() + '/' + it.confirmed.name }
    }

    fun parseIntList(string: String): List<Int> {
        if (string.isEmpty()) return listOf()
        return string.split("|").map { it.toInt() }
    }

    fun formatIntList(list: List<Int>): String {
        return list.joinToString("|") { it.toString() }
    }

    fun intToFavorite(fav: Int) = Favorite.fromInt(fav)

    fun favoriteToInt(fav: Favorite) = fav.fav

    fun parseClockType(clockType: String): ClockType = ClockType.valueOf(clockType)

    fun formatClockType(clockType: ClockType) = clockType.name

    /**
     * Each entry is "key+rating". Entries whose rating part is not an int, or not a known rating,
     * are skipped. An empty string gives [""], whose rating part is empty, so the set comes back
     * empty. A key that is not an int throws.
     */
    fun parseRatings(string: String): IndexedArraySet<ThumbRating> {
        val ratings = IndexedArraySet<ThumbRating>()
        string.split("|").forEach {
            val rating = ThumbRating.fromInt(it.substringAfter('+').toIntOrNull() ?: return@forEach) ?: return@forEach
            ratings.put(it.substringBefore('+').toInt(), rating)
        }
        return ratings
    }

    /**
     * Writes each key and rating in index order as "key+rating|", then trims the final pipe.
     */
    fun formatRatings(ratings: IndexedArraySet<ThumbRating>): String {
        val sb = StringBuilder()
        for (i in 0 until ratings.size()) {
            sb.append("${ratings.keyAt(i)}+${ratings.valueAt(i).rating}|")
        }
        if (sb.length > 1) sb.deleteCharAt(sb.lastIndex)
        return sb.toString()
    }
}
