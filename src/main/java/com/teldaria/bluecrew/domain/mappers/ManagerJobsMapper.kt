/*
 * Turns one manager jobs response into four flat lists: jobs, workers, workshifts and clock
 * timestamps. All four are built eagerly by property initializers while the mapper is constructed.
 * Each list comes from its own pass over the response and treats -1 ids and null fields as signs
 * that an entry should be dropped. Entries refer to each other through ids such as job_id and
 * worker ids, not through object references.
 */
package com.teldaria.bluecrew.domain.mappers

import com.teldaria.bluecrew.data.collections.IndexedArraySet
import com.teldaria.bluecrew.data.enums.CancelReason
import com.teldaria.bluecrew.data.enums.ClockType
import com.teldaria.bluecrew.data.enums.ConfirmStatus
import com.teldaria.bluecrew.data.enums.Favorite
import com.teldaria.bluecrew.data.enums.ThumbRating
import com.teldaria.bluecrew.data.models.Day
import com.teldaria.bluecrew.data.models.MgrJob
import com.teldaria.bluecrew.data.models.MgrTimestamp
import com.teldaria.bluecrew.data.models.MgrWorker
import com.teldaria.bluecrew.data.models.MgrWorkshift
import com.teldaria.bluecrew.domain.models.responses.MgrJobsResponse

class ManagerJobsMapper(jobsResponse: MgrJobsResponse) {

    /**
     * A job is dropped if its id is -1 or it lacks an external id or either date. A missing
     * company name, title or supervisor becomes an empty string, and a null jobs array gives an
     * empty list.
     */
    val jobs = jobsResponse.jobs?.mapNotNull { jobResponse ->
        if (jobResponse.id == -1 ||
            jobResponse.external_id == null ||
            jobResponse.end_date == null ||
            jobResponse.start_date == null
        ) {
            null
        } else {
            MgrJob(
                id = jobResponse.id,
                companyName = jobResponse.company_name ?: "",
                endDate = jobResponse.end_date,
                externalId = jobResponse.external_id,
                jobTitle = jobResponse.title ?: "",
                minLunch = jobResponse.min_lunch,
                startDate = jobResponse.start_date,
                supervisor = jobResponse.supervisor ?: "",
                workersNeeded = jobResponse.needed
            )
        }
    } ?: emptyList()

    /**
     * A worker is kept only if it has an id other than -1, an external id, and at least one name
     * part. A worker with only a last name therefore gets an empty first name.
     */
    val workers = jobsResponse.workers?.mapNotNull { workerResponse ->
        if (workerResponse.id == -1 ||
            workerResponse.external_id == null ||
            (workerResponse.last_name == null && workerResponse.first_name == null)
        ) {
            null
        } else {
            MgrWorker(
                id = workerResponse.id,
                externalId = workerResponse.external_id,
                favorite = if (workerResponse.is_favorite) Favorite.FAVORITE else Favorite.DEFAULT,
                firstName = workerResponse.first_name ?: "",
                lastName = workerResponse.last_name ?: "",
                phone = workerResponse.phone ?: "",
                profileUrl = workerResponse.profile_url
            )
        }
    } ?: emptyList()

    /**
     * A shift needs a job_id and shift number other than -1, a day that Day.fromDateString can
     * parse, and both times. The day is parsed before the check so that a null result can drop the
     * shift.
     */
    val workshifts = jobsResponse.shifts?.mapNotNull { shiftResponse ->
        val day = Day.fromDateString(shiftResponse.day)
        if (shiftResponse.job_id == -1 ||
            shiftResponse.shift == -1 ||
            day == null ||
            shiftResponse.end_time == null ||
            shiftResponse.start_time == null
        ) {
            null
        } else {
            MgrWorkshift(
                day = day,
                endTime = shiftResponse.end_time,
                jobId = shiftResponse.job_id,
                offsite = shiftResponse.offsite?.mapNotNull { offsiteResponse ->
                    val cancelReason = offsiteResponse.reason?.let { reason ->
                        try {
                            // valueOf needs the exact, case-sensitive constant name. A missing or
                            // unmatched reason drops only this offsite entry, because the
                            // IllegalArgumentException is caught instead of ending the whole
                            // mapping.
                            CancelReason.valueOf(reason)
                        } catch (e: IllegalArgumentException) {
                            null
                        }
                    } ?: return@mapNotNull null

                    MgrWorkshift.Offsite(
                        id = offsiteResponse.id,
                        reason = cancelReason
                    )
                } ?: emptyList(),
                onsite = shiftResponse.onsite?.map { onsiteResponse ->
                    onsiteResponse.id
                } ?: emptyList(),
                scheduled = shiftResponse.scheduled?.map { scheduledResponse ->
                    MgrWorkshift.Scheduled(
                        id = scheduledResponse.id,
                        confirmed = when (scheduledResponse.confirmed) {
                            // Confirmation codes map 1 to DENY, 2 to AFFIRM and 3 to EXPIRED. Any
                            // other value, including 0, becomes UNKNOWN.
                            1 -> ConfirmStatus.DENY
                            2 -> ConfirmStatus.AFFIRM
                            3 -> ConfirmStatus.EXPIRED
                            else -> ConfirmStatus.UNKNOWN
                        }
                    )
                } ?: emptyList(),
                shift = shiftResponse.shift,
                startTime = shiftResponse.start_time,
                workerRatings = IndexedArraySet<ThumbRating>().apply {
                    // Each workshift gets its own ratings set, filled from the raw workers array
                    // with every worker id and ThumbRating.fromInt of its latest rating. It
                    // therefore includes workers the workers filter dropped, such as id -1, and
                    // the same set is rebuilt for every shift.
                    jobsResponse.workers?.forEach { worker ->
                        put(worker.id, ThumbRating.fromInt(worker.latest_rating))
                    }
                }
            )
        }
    } ?: emptyList()

    /**
     * Timestamps come from a separate walk over every onsite entry of every shift, without the
     * workshift filter. A timestamp can therefore carry a job_id or shift number whose workshift
     * was dropped. The onsite id serves as the worker id.
     */
    val timestamps: List<MgrTimestamp> = mutableListOf<MgrTimestamp>().apply {
        jobsResponse.shifts?.forEach { shiftResponse ->
            shiftResponse.onsite?.forEach { onsiteResponse ->
                onsiteResponse.timestamps?.forEach { timestampResponse ->
                    val clockType = timestampResponse.type?.let { type ->
                        try {
                            // As with cancel reasons, an unmatched type is caught as an
                            // IllegalArgumentException. return@forEach then leaves only the
                            // innermost lambda, so mapping goes on with the next timestamp.
                            ClockType.valueOf(type)
                        } catch (e: IllegalArgumentException) {
                            null
                        }
                    } ?: return@forEach

                    // A missing time, or an id of -1 on the timestamp or its onsite entry, skips
                    // just this timestamp. isNoPhone is true only when is_no_phone equals 1.
                    if (timestampResponse.time == null ||
                        timestampResponse.id == -1 ||
                        onsiteResponse.id == -1
                    ) return@forEach

                    add(
                        MgrTimestamp(
                            id = timestampResponse.id,
                            date = timestampResponse.time,
                            jobId = shiftResponse.job_id,
                            isNoPhone = timestampResponse.is_no_phone == 1,
                            shift = shiftResponse.shift,
                            type = clockType,
                            workerId = onsiteResponse.id
                        )
                    )
                }
            }
        }
    }
}
