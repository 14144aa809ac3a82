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
import java.util.Random

/**
 * Passes true, so user is the admin demo account. Each property below is built from those declared
 * above it when the seeder is constructed, so timestamps follow the clock at that moment. Job 1
 * gets the odd-id workers and job 2 the even ones.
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
            address = "Acme",
            startTime = plusDaysHoursMinutes(startTime, 5, 8),
            jobId = "jobId1",
            misc = "Driver",
            datePosted = plusDays(startTime, -2),
            position = names.size / 2 + 4
        ),
        MgrJob.createDemo(
            id = 2,
            address = "Acme",
            startTime = plusDaysHoursMinutes(startTime, 3, 8),
            jobId = "jobId2",
            misc = "Mover",
            datePosted = plusDaysHoursMinutes(startTime, -1, minutes = 15),
            position = names.size / 2 + 1
        )
    )

    // Created shifts
    val shifts =
        jobs.flatMap { job ->
            MgrWorkshift.createDemoShifts(job,
                requiredWorkers = workers.filter { (it.id - job.id) % 2 == 0 })
        }

    // Created job timestamps
    val timestamps =
        shifts.flatMap { shift ->
            val isInFuture = { date: Date -> date.time > System.currentTimeMillis() }

            // Skip shifts starting more than 15 minutes from now
            if (isInFuture(plusMinutes(shift.startTime, -15))) return@flatMap listOf()

            // Craft sign-ins for each worker
            shift.onsite.flatMap { workerId ->
                // Add sign-in
                val jobSignIn = plusMinutes(shift.startTime, Random().nextInt(20) - 15)
                // The sign-in offset is -15 to +4 minutes from shift start. A worker whose sign-in
                // is still ahead gets no timestamps at all.
                if (isInFuture(jobSignIn)) return@flatMap listOf<MgrTimestamp>()
                // The id is the time's hash code, so two timestamps at the same instant get the
                // same id.
                val jobSignInClockin = MgrTimestamp(
                    id = jobSignIn.hashCode(),
                    time = jobSignIn,
                    jobId = shift.jobId,
                    sent = false,
                    shift = shift.shift,
                    type = ClockType.SHIFT_START,
                    workerId = workerId
                )
                // Lunch starts 120 to 149 minutes after sign-in.
                val jobLunchStart = plusMinutes(jobSignIn, Random().nextInt(30) + 120)
                // Each stage is kept only once its time has passed. A worker's list is always a
                // prefix of sign-in, lunch start, lunch end, sign-out.
                if (isInFuture(jobLunchStart)) return@flatMap listOf(jobSignInClockin)
                val jobLunchStartClockin = MgrTimestamp(
                    id = jobLunchStart.hashCode(),
                    time = jobLunchStart,
                    jobId = shift.jobId,
                    sent = false,
                    shift = shift.shift,
                    type = ClockType.LUNCH_START,
                    workerId = workerId
                )
                // Lunch lasts 60 to 69 minutes.
                val jobLunchEnd = plusMinutes(jobLunchStart, Random().nextInt(10) + 60)
                if (isInFuture(jobLunchEnd)) return@flatMap listOf(
                    jobSignInClockin,
                    jobLunchStartClockin
                )
                val jobLunchEndClockin = MgrTimestamp(
                    id = jobLunchEnd.hashCode(),
                    time = jobLunchEnd,
                    jobId = shift.jobId,
                    sent = false,
                    shift = shift.shift,
                    type = ClockType.LUNCH_END,
                    workerId = workerId
                )
                // Sign-out is 240 to 269 minutes after lunch ends. A full day therefore spans 420
                // to 487 minutes from sign-in.
                val jobSignOut = plusMinutes(jobLunchEnd, Random().nextInt(30) + 240)
                if (isInFuture(jobSignOut)) return@flatMap listOf(
                    jobSignInClockin,
                    jobLunchStartClockin,
                    jobLunchEndClockin
                )
                val jobSignOutClockin = MgrTimestamp(
                    id = jobSignOut.hashCode(),
                    time = jobSignOut,
                    jobId = shift.jobId,
                    sent = false,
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
            created = RelativeTime.dateFromNow(-15),
            name = "Cashiers",
            workers = workers.asSequence()
                .filterIndexed { index, _ -> (index + 1) % 5 == 0 }
                .map { it.externalId }
                .toList()),
        MgrCrew(
            id = 200,
            created = RelativeTime.dateFromNow(-11),
            name = "Forklift",
            workers = workers.asSequence()
                .filterIndexed { index, _ -> (index + 2) % 7 == 0 }
                .map { it.externalId }
                .toList()),
        MgrCrew(
            id = 300,
            created = RelativeTime.dateFromNow(-12),
            name = "CDL",
            workers = workers.asSequence()
                .filterIndexed { index, _ -> (index + 3) % 7 == 0 }
                .map { it.externalId }
                .toList()),
        MgrCrew(
            id = 400,
            created = RelativeTime.dateFromNow(-16),
            name = "Trained",
            workers = workers.asSequence()
                .filterIndexed { index, _ -> index % 3 == 0 }
                .map { it.externalId }
                .toList()),
    )

    // Replace the stored data with the demo data
    override fun seedDatabase() = DatabaseHelper.instance.runTransaction {
        // Every table is cleared before any insert, inside one transaction, so no earlier rows mix
        // with the demo set.
        this.reviewDao.deleteAll()
        this.eventDao.deleteAll()
        this.calendarDao.deleteAll()
        this.gigDao.deleteAll()
        this.invoiceDao.deleteAll()
        // These lists were computed when this seeder was constructed, not when seeding runs.
        this.invoiceDao.insertAll(workers)
        this.calendarDao.insertAll(crews)
        this.eventDao.insertAll(jobs)
        this.reviewDao.insertAll(shifts)
        this.gigDao.insertAll(timestamps)
    }
}
