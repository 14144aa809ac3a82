/*
 * Describes a manager's view as three separate nullable arrays: jobs, shifts and workers. The
 * classes are tied to each other only by nesting. A shift refers to its job through job_id, a
 * plain Int, so matching shifts to jobs happens outside these classes. Each shift splits its
 * workers into offsite, onsite and scheduled arrays, and only onsite entries carry timestamps.
 */
package com.teldaria.bluecrew.domain.models.responses

import java.util.Date

class MgrJobsResponse(
        val jobs: Array<MgrJobResponse>? = null,
        val shifts: Array<MgrWorkshiftResponse>? = null,
        val workers: Array<MgrWorkerResponse>? = null) {

    /**
     * id defaults to -1 while the counts min_lunch and needed default to 0, so an unset id stays
     * distinct from a real count.
     */
    class MgrJobResponse(
            val id: Int = -1,
            val external_id: String? = null,
            val company_name: String? = null,
            val end_date: Date? = null,
            val min_lunch: Int = 0,
            val needed: Int = 0,
            val start_date: Date? = null,
            val supervisor: String? = null,
            val title: String? = null)

    class MgrWorkerResponse(
            val id: Int = -1,
            val external_id: String? = null,
            val first_name: String? = null,
            val is_favorite: Boolean = false,
            val last_name: String? = null,
            val latest_rating: Int = 0,
            val profile_url: String? = null,
            val phone: String? = null)

    /**
     * job_id and shift both default to -1, and all three attendance arrays may be null rather than
     * empty.
     */
    class MgrWorkshiftResponse(
            val day: String? = null,
            val end_time: Date? = null,
            val job_id: Int = -1,
            val offsite: Array<OffsiteResponse>? = null,
            val onsite: Array<OnsiteResponse>? = null,
            val scheduled: Array<ScheduledResponse>? = null,
            val shift: Int = -1,
            val start_time: Date? = null) {

        class OffsiteResponse(
                val id: Int = 0,
                val reason: String? = null)

        /**
         * Each onsite entry keeps its own nullable timestamp array.
         */
        class OnsiteResponse(
                val id: Int = 0,
                val timestamps: Array<TimestampResponse>? = null) {
            /**
             * is_no_phone is an Int here, whereas MgrTimestampResponse holds it as a Boolean.
             */
            class TimestampResponse(
                    val id: Int = -1,
                    val is_no_phone: Int = 0,
                    val time: Date? = null,
                    val type: String? = null
            )
        }

        /**
         * confirmed is a nullable Int, so an absent value stays null instead of reading as 0.
         */
        class ScheduledResponse(
                val id: Int = -1,
                val confirmed: Int? = null)

    }
}
