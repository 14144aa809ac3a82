/*
 * Converts job responses into Job models. It drops incomplete jobs and turns each shift entry into
 * a Workshift with full start and end dates. Four Calendar fields serve as scratch space for every
 * job and shift. mapJobs loads job times into startCal/endCal and shift times into
 * shiftStartCal/shiftEndCal, and setDayOnCalendars moves all four onto a shift's day and rolls
 * overnight ends forward. mapScheduledJobs wraps mapJobs for a scheduled-jobs page.
 */
package com.teldaria.bluecrew.domain.mappers

import com.teldaria.bluecrew.data.enums.HoursStatus
import com.teldaria.bluecrew.data.models.Address
import com.teldaria.bluecrew.data.models.Day
import com.teldaria.bluecrew.data.models.Job
import com.teldaria.bluecrew.data.models.Workshift
import com.teldaria.bluecrew.data.util.addDays
import com.teldaria.bluecrew.data.util.moveToDay
import com.teldaria.bluecrew.domain.models.JobsPage
import com.teldaria.bluecrew.domain.models.responses.JobResponse
import com.teldaria.bluecrew.domain.models.responses.ScheduledJobsResponse
import com.teldaria.bluecrew.domain.models.responses.ShiftResponse
import java.util.Calendar

class JobMapper {

    /**
     * These calendars carry state between steps of mapJobs and are overwritten for every job and
     * shift, so overlapping calls on one instance would overwrite each other's calendars. Reading
     * Calendar.time returns a new Date, so values already stored in a Job or Workshift are not
     * changed when the calendars are reused.
     */
    private val startCal = Calendar.getInstance()
    private val endCal = Calendar.getInstance()
    private val shiftStartCal = Calendar.getInstance()
    private val shiftEndCal = Calendar.getInstance()

    fun <T> mapJobs(jobResponses: Array<JobResponse<T>>, isRecommended: Boolean): List<Job> {
        val jobArray = ArrayList<Job>()

        for (jobResponse in jobResponses) {
            // A job is skipped if its id is blank, a date or the company name is missing, a
            // coordinate is exactly 0.0, or it has no shifts. A job whose shifts are all dropped
            // later is still added, with an empty shift list.
            if (jobResponse.jobId.isNullOrBlank() ||
                jobResponse.start_date_time == null ||
                jobResponse.end_date_time == null ||
                jobResponse.companyName == null ||
                jobResponse.latitude == 0.0 ||
                jobResponse.longitude == 0.0 ||
                jobResponse.shifts == null ||
                jobResponse.shifts.isEmpty()
            ) continue

            // These are loaded once per job. setDayOnCalendars then moves them for every shift of
            // the job, in both branches, before the String branch reads them.
            startCal.time = jobResponse.start_date_time
            endCal.time = jobResponse.end_date_time

            val job = Job(
                address = Address(
                    city = jobResponse.city ?: "",
                    latitude = jobResponse.latitude,
                    longitude = jobResponse.longitude,
                    state = jobResponse.state ?: "",
                    street = jobResponse.address ?: "",
                    street2 = null,
                    zipcode = jobResponse.zipcode ?: ""

                ),
                arrivalInstructions = jobResponse.arrivalInstructions ?: "",
                clockInBuffer = jobResponse.clockInBuffer,
                clockOutBuffer = jobResponse.clockOutBuffer,
                clockRadius = jobResponse.radius,
                companyId = jobResponse.companyId ?: "",
                companyName = jobResponse.companyName,
                description = jobResponse.description ?: "",
                dressCode = jobResponse.dressCode ?: "",
                endTime = jobResponse.end_date_time,
                expiresAt = jobResponse.expiresAt,
                externalId = jobResponse.jobId,
                isApplication = jobResponse.isApplication,
                isDrugScreen = jobResponse.isDrugScreen,
                isOnsite = jobResponse.isOnsite,
                isPhoneScreen = jobResponse.isPhoneScreen,
                isRecommended = isRecommended,
                isStandby = jobResponse.isWaitlist,
                isTerminal = jobResponse.isTerminal,
                isVIP = jobResponse.isVIP,
                logo = jobResponse.logo,
                minLunch = jobResponse.minLunch,
                requirements = jobResponse.requirements?.toList() ?: emptyList(),
                shifts = jobResponse.shifts.mapIndexedNotNull { index, any ->
                    when (any) {
                        is ShiftResponse -> {
                            // A ShiftResponse whose day string does not parse is dropped.
                            // Otherwise its own start and end times are placed on that day, and
                            // its shift number falls back to its position in the list.
                            val day = Day.fromDateString(any.day) ?: return@mapIndexedNotNull null
                            shiftStartCal.time = any.startTime
                            shiftEndCal.time = any.endTime
                            setDayOnCalendars(day)
                            Workshift(
                                clockIn = any.`in`,
                                clockOut = any.out,
                                day = day,
                                endTime = shiftEndCal.time,
                                lunch = any.lunch,
                                pay = any.pay,
                                shift = any.shift ?: index,
                                startTime = shiftStartCal.time,
                                status = HoursStatus.fromServer(any.status)
                            )
                        }
                        is String -> {
                            // A bare String entry is read only as a day. Its times come from the
                            // job-level calendars, so the shift takes the job's hours and has no
                            // clock data, zero lunch, and null pay and status.
                            val day = Day.fromDateString(any) ?: return@mapIndexedNotNull null
                            setDayOnCalendars(day)
                            Workshift(
                                clockIn = null,
                                clockOut = null,
                                endTime = endCal.time,
                                day = day,
                                lunch = 0,
                                pay = null,
                                shift = index,
                                startTime = startCal.time,
                                status = null
                            )
                        }
                        else -> null
                    }
                },
                startTime = jobResponse.start_date_time,
                supervisor = jobResponse.supervisor ?: "",
                supervisorNumber = jobResponse.supervisorNumber ?: "",
                title = jobResponse.title ?: "",
                wage = when (val wage = jobResponse.wage) {
                    is String -> wage.toFloat()
                    is Float -> wage
                    is Double -> wage.toFloat()
                    is Int -> wage.toFloat()
                    else -> 0f
                }.run {
                    // The wage arrives as a String, Float, Double or Int and is converted to a
                    // Float; any other type becomes 0. It is then formatted: 0 gives "", 15.0
                    // gives "15", and 15.5 gives "15.50".
                    when {
                        this == 0f -> ""
                        this == toInt().toFloat() -> toInt().toString()
                        else -> String.format("%.2f", this)
                    }
                }
            )
            // Jobs that pass the filter are added in the order they appear in the response.
            jobArray.add(job)
        }
        return jobArray
    }

    /**
     * None of these jobs is marked recommended. count comes from numberOfRecommendedJobs, not from
     * the size of the mapped list, so the two can differ.
     */
    fun mapScheduledJobs(response: ScheduledJobsResponse): JobsPage {
        return JobsPage(
            jobs = response.jobs?.let { mapJobs(it, isRecommended = false) } ?: emptyList(),
            count = response.numberOfRecommendedJobs
        )
    }

    /**
     * All four calendars are moved on every call, even though each branch of mapJobs reads only
     * one pair.
     */
    private fun setDayOnCalendars(day: Day) {
        startCal.moveToDay(day)
        endCal.moveToDay(day)
        shiftStartCal.moveToDay(day)
        shiftEndCal.moveToDay(day)

        // An end time that falls before its start time belongs to the following day.
        if (startCal > endCal) {
            // For example, a start at 22:00 and an end at 06:00 on the same day move the end to
            // 06:00 on the next day.
            endCal.addDays(1)
        }
        if (shiftStartCal > shiftEndCal) {
            shiftEndCal.addDays(1)
        }
    }
}
