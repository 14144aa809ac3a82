/*
 * Builds an admin demo data set of workers, jobs, shifts, clock timestamps and crews as properties
 * when the object is constructed, and seedDatabase replaces the manager stores with them.
 * Properties are evaluated top to bottom, each from those above it: workers come from names, jobs
 * are anchored on startTime, shifts pair each job with the workers whose id has the same parity as
 * the job id, and timestamps simulate clock events for shifts already under way. With 48 names
 * each job is offered 24 workers while workersNeeded is 28 and 25, and the crews hold 9, 7, 7 and
 * 16 workers.
 */
package com.teldaria.bluecrew.ui.base.demo

import com.teldaria.bluecrew.data.enums.ClockType
import com.teldaria.bluecrew.data.enums.Favorite
import com.teldaria.bluecrew.data.models.MgrCrew
import com.teldaria.bluecrew.data.models.MgrJob
import com.teldaria.bluecrew.data.models.MgrTimestamp
import com.teldaria.bluecrew.data.models.MgrWorker
import com.teldaria.bluecrew.data.models.MgrWorkshift
import com.teldaria.bluecrew.data.util.RelativeTime
import com.teldaria.bluecrew.data.util.plusDays
import com.teldaria.bluecrew.data.util.plusDaysHoursMinutes
import com.teldaria.bluecrew.data.util.plusMinutes
import com.teldaria.bluecrew.domain.DatabaseHelper
import java.util.Date
import java.util.Objects
import java.util.Random

/**
 * Passes true so the inherited user is the admin demo account. Because timestamps read the clock
 * and Random during construction, a seeder built at another time, or twice in a row, yields
 * different timestamps.
 */
class DemoSeeder : DemoBase(true)
{
    // Created workers
    val workers =
        names.mapIndexed { index: Int, (firstName: String, lastName: String) ->
            MgrWorker.createDemo(
                id = index,
                externalId = "wkr$index",
                favorite = if (index % 5 == 0) Favorite.FAVORITE else Favorite.DEFAULT,
                firstName = firstName,
                lastName = lastName
            )
        }

    // Created jobs
    val jobs = listOf(
        MgrJob.createDemo(
            id = 1,
            companyName = "Acme",
            endDate = startTime.plusDaysHoursMinutes(5, 8),
            externalId = "jobId1",
            jobTitle = "Driver",
            startDate = startTime.plusDays(-2),
            workersNeeded = names.size / 2 + 4
        ),
        MgrJob.createDemo(
            id = 2,
            companyName = "Acme",
            endDate = startTime.plusDaysHoursMinutes(3, 8),
            externalId = "jobId2",
            jobTitle = "Mover",
            startDate = startTime.plusDaysHoursMinutes(-1, minutes = 15),
            workersNeeded = names.size / 2 + 1
        )
    )

    // Created shifts
    val shifts =
        jobs.flatMap { job ->
            MgrWorkshift.createDemoShifts(job,
                workers = workers.filter { (it.id - job.id) % 2 == 0 })
        }

    // Created job timestamps
    val timestamps =
        shifts.flatMap { shift ->
            val isInFuture = { date: Date -> date.time > System.currentTimeMillis() }

            // Skip shifts starting more than 15 minutes from now
            if (isInFuture(shift.startTime.plusMinutes(-15))) return@flatMap listOf()

            // Craft sign-ins for each worker
            shift.onsite.flatMap { workerId ->
                // Add sign-in
                val jobSignIn = shift.startTime.plusMinutes(Random().nextInt(20) - 15)
                // Sign-in falls from 15 minutes before to 4 minutes after shift start, since
                // nextInt(20) - 15 yields -15..4; if it lands in the future the worker gets no
                // events, e.g. a shift that began 2 minutes ago drawing a +4 offset.
                if (isInFuture(jobSignIn)) return@flatMap listOf<MgrTimestamp>()
                // The id is a hash of the time and the worker, so workers clocking at the same
                // instant get different ids.
                val jobSignInClockin = MgrTimestamp(
                    id = Objects.hash(jobSignIn, workerId),
                    date = jobSignIn,
                    jobId = shift.jobId,
                    isNoPhone = false,
                    shift = shift.shift,
                    type = ClockType.SHIFT_START,
                    workerId = workerId
                )
                // Lunch starts 120 to 149 minutes after sign-in.
                val jobLunchStart = jobSignIn.plusMinutes(Random().nextInt(30) + 120)
                // Each later step stops at the first event still in the future and returns the
                // ones before it, so a worker's list is always a prefix of SHIFT_START,
                // LUNCH_START, LUNCH_END, SHIFT_END.
                if (isInFuture(jobLunchStart)) return@flatMap listOf(jobSignInClockin)
                val jobLunchStartClockin = MgrTimestamp(
                    id = Objects.hash(jobLunchStart, workerId),
                    date = jobLunchStart,
                    jobId = shift.jobId,
                    isNoPhone = false,
                    shift = shift.shift,
                    type = ClockType.LUNCH_START,
                    workerId = workerId
                )
                // Lunch lasts 60 to 69 minutes.
                val jobLunchEnd = jobLunchStart.plusMinutes(Random().nextInt(10) + 60)
                if (isInFuture(jobLunchEnd)) return@flatMap listOf(
                    jobSignInClockin,
                    jobLunchStartClockin
                )
                val jobLunchEndClockin = MgrTimestamp(
                    id = Objects.hash(jobLunchEnd, workerId),
                    date = jobLunchEnd,
                    jobId = shift.jobId,
                    isNoPhone = false,
                    shift = shift.shift,
                    type = ClockType.LUNCH_END,
                    workerId = workerId
                )
                // Sign-out comes 240 to 269 minutes after lunch ends, so a finished shift spans
                // 420 to 487 minutes from sign-in: 120+60+240 at the least and 149+69+269 at the
                // most.
                val jobSignOut = jobLunchEnd.plusMinutes(Random().nextInt(30) + 240)
                if (isInFuture(jobSignOut)) return@flatMap listOf(
                    jobSignInClockin,
                    jobLunchStartClockin,
                    jobLunchEndClockin
                )
                val jobSignOutClockin = MgrTimestamp(
                    id = Objects.hash(jobSignOut, workerId),
                    date = jobSignOut,
                    jobId = shift.jobId,
                    isNoPhone = false,
                    shift = shift.shift,
                    type = ClockType.SHIFT_END,
                    workerId = workerId
                )

                // All four timestamps are in the past
                return@flatMap listOf(
                    jobSignInClockin,
                    jobLunchStartClockin,
                    jobLunchEndClockin,
                    jobSignOutClockin
                )
            }
        }

    // Created crews
    val crews = listOf<MgrCrew>(
        MgrCrew(
            id = 100,
            createdAt = RelativeTime.dateFromNow(-15),
            title = "Cashiers",
            workerIds = workers.asSequence()
                .filterIndexed { index, _ -> (index + 1) % 5 == 0 }
                .map { it.externalId }
                .toList()),
        MgrCrew(
            id = 200,
            createdAt = RelativeTime.dateFromNow(-11),
            title = "Forklift",
            workerIds = workers.asSequence()
                .filterIndexed { index, _ -> (index + 2) % 7 == 0 }
                .map { it.externalId }
                .toList()),
        MgrCrew(
            id = 300,
            createdAt = RelativeTime.dateFromNow(-12),
            title = "CDL",
            workerIds = workers.asSequence()
                .filterIndexed { index, _ -> (index + 3) % 7 == 0 }
                .map { it.externalId }
                .toList()),
        MgrCrew(
            id = 400,
            createdAt = RelativeTime.dateFromNow(-16),
            title = "Trained",
            workerIds = workers.asSequence()
                .filterIndexed { index, _ -> index % 3 == 0 }
                .map { it.externalId }
                .toList()),
    )

    // Replace the stored data with the demo data
    override fun seedDatabase() = DatabaseHelper.runTransaction {
        // Every store is cleared before any save, so afterward the stores hold only this seeder's
        // data; the clears and saves all run inside the one runTransaction block.
        this.mgrWorkshiftStore().clear()
        this.mgrJobStore().clear()
        this.mgrCrewStore().clear()
        this.mgrTimestampStore().clear()
        this.mgrWorkerStore().clear()
        // Workers are saved first, then crews, jobs, shifts and timestamps, whose jobId and
        // workerId values point at the earlier records. The lists were fixed at construction, so
        // calling seedDatabase again on the same seeder stores identical data rather than new
        // random times.
        this.mgrWorkerStore().saveWorkers(workers)
        this.mgrCrewStore().saveCrews(crews)
        this.mgrJobStore().saveJobs(jobs)
        this.mgrWorkshiftStore().saveWorkshifts(shifts)
        this.mgrTimestampStore().saveTimestamps(timestamps)
    }
}
