/*
 * Wraps an optional array of jobs typed by ShiftResponse, plus a recommended-jobs count that
 * defaults to 0.
 */
package com.teldaria.bluecrew.domain.models.responses

data class ScheduledJobsResponse (
    val jobs: Array<JobResponse<ShiftResponse>>?=null,
    val numberOfRecommendedJobs: Int = 0

)
