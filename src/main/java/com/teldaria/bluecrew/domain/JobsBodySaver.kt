package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.data.AppDatabase
import com.teldaria.bluecrew.domain.mappers.ManagerJobsMapper
import com.teldaria.bluecrew.domain.models.bodies.MgrJobsBody

internal class JobsBodySaver(private val body: MgrJobsBody) {

    fun AppDatabase.saveJobsBody(mapper: ManagerJobsMapper) {

        // Wall-clock ms: 10800000 is 3 hours back, 7200000 is 2 hours ahead.
        val today = System.currentTimeMillis()

        // When the requested range reaches from over 3 hours ago to over 2 hours ahead,
        // the listed rows are deleted before being saved again
        if ((body.startDate.time < today - 10800000L) &&
                (body.endDate.time > today + 7200000L)) {

            mgrJobStore().deleteJobs(mapper.jobs.map { it.id })
            mgrWorkshiftStore().deleteWorkshifts(mapper.workshifts.map { it.id })
            mgrTimestampStore().deleteTimestamps(mapper.timestamps.map { it.id })
        }

        // Saves always run; the deletes above only come first when the range spans that window.
        mgrJobStore().saveJobs(mapper.jobs)
        mgrWorkshiftStore().saveWorkshifts(mapper.workshifts)
        mgrWorkerStore().saveWorkers(mapper.workers)
        mgrTimestampStore().saveTimestamps(mapper.timestamps)
    }
}
