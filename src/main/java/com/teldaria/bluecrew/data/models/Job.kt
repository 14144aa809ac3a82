/*
 * Holds a job posting's details and its work shifts, with a companion factory that builds demo
 * jobs. When no shifts are supplied, createDemo turns the start and end Dates into Calendars
 * through the util extensions and walks day by day from the start. Each pass builds one Workshift
 * at the same start and end clock times, with ids counting up from 0. The shifts and the other
 * arguments then go to the constructor.
 */
package com.teldaria.bluecrew.data.models

import com.teldaria.bluecrew.data.util.addDays
import com.teldaria.bluecrew.data.util.dayOfWeek
import com.teldaria.bluecrew.data.util.hourOfDay
import com.teldaria.bluecrew.data.util.minute
import com.teldaria.bluecrew.data.util.setFields
import com.teldaria.bluecrew.data.util.hourOfDay
import com.teldaria.bluecrew.data.util.minute
import com.teldaria.bluecrew.data.util.toCalendar
import java.util.Calendar
import java.util.Date

data class Job(
    val address: Address,
    val arrivalInstructions: String,
    val clockInBuffer: Int,
    val clockOutBuffer: Int,
    val clockRadius: Float,
    val companyId: String,
    val companyName: String,
    val description: String,
    val dressCode: String,
    val endTime: Date,
    val expiresAt: Date?,
    val externalId: String,
    val isApplication: Boolean,
    val isDrugScreen: Boolean,
    val isOnsite: Boolean,
    val isPhoneScreen: Boolean,
    val isRecommended: Boolean,
    val isStandby: Boolean,
    val isTerminal: Boolean,
    val isVIP: Boolean,
    val logo: String?,
    val minLunch: Int,
    val requirements: List<String>,
    val shifts: List<Workshift>,
    val startTime: Date,
    val supervisor: String,
    val supervisorNumber: String,
    val title: String,
    val wage: String
) {
    /**
     * Because id is declared in the body, the data-class equals, hashCode, toString and copy
     * ignore it; it starts at 0 and can be reassigned after construction.
     */
    var id = 0

    companion object {
        /**
         * Only endTime, externalId and startTime are required. includeWeekends matters only when
         * shifts is null, because a passed list is used as given.
         */
        fun createDemo(
            address: Address = Address.createDemo(),
            arrivalInstructions: String = "",
            clockInBuffer: Int = 0,
            clockOutBuffer: Int = 180,
            clockRadius: Float = 100f,
            companyId: String = "",
            companyName: String = "DemoCompany",
            description: String = "",
            dressCode: String = "",
            endTime: Date,
            expiresAt: Date? = null,
            externalId: String,
            isApplication: Boolean = false,
            isDrugScreen: Boolean = false,
            isOnsite: Boolean = false,
            isPhoneScreen: Boolean = false,
            isRecommended: Boolean = false,
            isStandby: Boolean = false,
            isTerminal: Boolean = false,
            isVIP: Boolean = false,
            includeWeekends: Boolean = true,
            logo: String? = null,
            minLunch: Int = 0,
            requirements: List<String> = listOf(),
            shifts: List<Workshift>? = null,
            startTime: Date,
            supervisor: String = "",
            supervisorNumber: String = "",
            title: String = "",
            wage: String = ""
        ): Job {
            // The run block runs only for a null shifts argument; an empty list is kept empty.
            val newShifts = shifts ?: run {
                val newShifts = mutableListOf<Workshift>()

                // startCal is the day cursor and keeps startTime's time of day, so the loop
                // compares that moment on each day against endTime.
                val startCal = startTime.toCalendar()
                // The clock times are captured once, so every generated shift uses the same hour
                // and minute.
                val startClockTimes =
                    startCal.hourOfDay to startCal.minute
                val endCal = endTime.toCalendar()
                val endClockTimes =
                    endCal.hourOfDay to endCal.minute
                var nextId = 0

                // Example: start Mon 09:00 and end Wed 17:00 give cursors Mon, Tue and Wed at
                // 09:00, which are all before the end, so there are three shifts. An end of Wed
                // 08:00 gives two shifts, and a start not before the end gives none.
                while (startCal.time.before(endTime)) {
                    if (!includeWeekends) {
                        val dayOfWeek = startCal.dayOfWeek
                        // A skipped day advances the cursor without using an id, so ids stay
                        // consecutive.
                        if (dayOfWeek == 7 || dayOfWeek == 1) {
                            startCal.addDays(1)
                            continue
                        }
                    }

                    // The copy is needed because setFields and the setters mutate it; applying
                    // them to startCal would move the cursor.
                    val dayCal = Calendar.getInstance().apply { time = startCal.time }

                    val todayAtStartTime =
                        dayCal.setFields(
                            hourOfDay = startClockTimes.first,
                            minute = startClockTimes.second
                        ).time

                    // The end clock time is first put on the same date as the shift's start.
                    dayCal.hourOfDay = endClockTimes.first
                    dayCal.minute = endClockTimes.second
                    // A shift whose end lies before the job's start time runs into the next day
                    if (todayAtStartTime.after(dayCal.time)) {
                        // Example: 22:00 to 06:00 puts 06:00 before 22:00, so the end moves to
                        // 06:00 the next morning.
                        dayCal.addDays(1)
                    }
                    val todayAtEndTime = dayCal.time

                    // Arguments are positional; nextId++ hands out 0, 1, 2 and so on in day order.
                    val shift = Workshift(
                        null,
                        null,
                        Day(startCal),
                        todayAtEndTime,
                        0,
                        null,
                        nextId++,
                        todayAtStartTime,
                        null
                    )
                    newShifts.add(shift)
                    startCal.addDays(1)
                }
                newShifts
            }

            // id is not passed here, so the returned job keeps id 0.
            return Job(
                address = address,
                arrivalInstructions = arrivalInstructions,
                clockInBuffer = clockInBuffer,
                clockOutBuffer = clockOutBuffer,
                clockRadius = clockRadius,
                companyId = companyId,
                companyName = companyName,
                description = description,
                dressCode = dressCode,
                endTime = endTime,
                expiresAt = expiresAt,
                externalId = externalId,
                isApplication = isApplication,
                isDrugScreen = isDrugScreen,
                isOnsite = isOnsite,
                isPhoneScreen = isPhoneScreen,
                isRecommended = isRecommended,
                isStandby = isStandby,
                isTerminal = isTerminal,
                isVIP = isVIP,
                logo = logo,
                minLunch = minLunch,
                requirements = requirements,
                shifts = newShifts,
                startTime = startTime,
                supervisor = supervisor,
                supervisorNumber = supervisorNumber,
                title = title,
                wage = wage
            )
        }
    }
}
