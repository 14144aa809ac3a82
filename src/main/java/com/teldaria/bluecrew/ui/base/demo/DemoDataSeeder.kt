/*
 * Builds a fixed set of demo jobs, pipelines and reviews once, in the constructor, and writes them
 * into the local database when seedDatabase is called. The init block builds five jobs with
 * Job.createDemo and rewrites the shifts of the second job so they carry clock times and hours
 * statuses. It then builds two pipelines and finally derives random reviews from the finished job
 * list. The three public lists are filled in that order because the review loop reads jobs.
 * seedDatabase only reads these lists, clearing the stores and then saving the lists inside one
 * DatabaseHelper transaction.
 */
package com.teldaria.bluecrew.ui.base.demo

import com.teldaria.bluecrew.data.AppDatabase
import com.teldaria.bluecrew.data.models.Address
import com.teldaria.bluecrew.data.models.Job
import com.teldaria.bluecrew.data.models.Pipeline
import com.teldaria.bluecrew.data.models.Review
import com.teldaria.bluecrew.data.models.Workshift
import com.teldaria.bluecrew.data.enums.HoursStatus
import com.teldaria.bluecrew.data.util.RelativeTime
import com.teldaria.bluecrew.data.util.plusDays
import com.teldaria.bluecrew.data.util.plusDaysHoursMinutes
import com.teldaria.bluecrew.data.util.plusMinutes
import com.teldaria.bluecrew.domain.DatabaseHelper
import java.util.Random

/**
 * All demo content is built once per instance, and seedDatabase persists it. Dates are offsets
 * from startTime, and reviewer names come from names; both are used here as they stand.
 */
class DemoDataSeeder : DemoBase(false) {

    /**
     * Holds five jobs in insertion order. The position of each job decides how many reviews it
     * gets in init.
     */
    val jobs: List<Job>
    val pipelines: List<Pipeline>
    /**
     * Each review points to a job through Job.externalId. The dates, votes, names and ratings are
     * drawn at random, so two instances hold different reviews.
     */
    val reviews: List<Review>

    /**
     * Edits the list it was given in place. Each replaceShift call writes into that same list
     * object, so the caller sees every change through its own reference.
     */
    private class ShiftUpdater(private val list: MutableList<Workshift>) {
        fun replaceShift(
            index: Int,
            lambda: (Workshift) -> Workshift
        ) {
            // Throws IndexOutOfBoundsException if index is outside the list, so the list must hold
            // at least index + 1 shifts.
            val shift = list[index]
            val updated = lambda.invoke(shift)
            // The lambdas below return new copies instead of changing the shift, so the result has
            // to be written back at the same position.
            list[index] = updated
        }

    }

    init {
        val companySF2 = "AT&T Park"
        // Used as this job's endTime, while startTime itself is the job start.
        val job0DateClockInOut = startTime.plusDaysHoursMinutes(1, 10)
        val job0Bullets = listOf(
            "Be able to lift 50lbs",
            "Arrive on time",
            "Have transportation to the job site in San Francisco"
        )
        // Collects jobs in order. The job added first becomes review position 0 below, which gets
        // no reviews.
        val listDemo = mutableListOf<Job>()
        listDemo += Job.createDemo(
            Address(
                "San Francisco",
                37.7786,
                -122.3894,
                "CA",
                "24 Willie Mays Plaza",
                null,
                "94107"
            ),
            clockInBuffer = 15,
            companyId = "company0",
            companyName = companySF2,
            description = "Need help moving large amounts of heavy World Series championship trophies, memorabilia, and garlic fries",
            dressCode = "Wear baseball cap & jersey",
            endTime = job0DateClockInOut,
            externalId = "demo0",
            isPhoneScreen = true,
            isRecommended = true,
            includeWeekends = true,
            logo = "https://upload.wikimedia.org/wikipedia/commons/thumb/2/28/AT%26T-Park-Logo.svg/320px-AT%26T-Park-Logo.svg.png",
            requirements = job0Bullets,
            startTime = startTime,
            supervisor = "Bruce Bochy",
            supervisorNumber = "555-555-5555",
            title = "Moving Help",
            wage = "14.75"
        )


        val companySF4 = "Wonderland Park"
        val job1Bullets = listOf(
            "Have super powers",
            "Wear spandex uniform",
            "Show up when most needed",
            "Never reveal your true identity"
        )
        // Kept in a local instead of being added directly, because its shifts are rewritten below
        // before the job goes into listDemo. Both date offsets are negative, which places the job
        // before startTime.
        val job1 = Job.createDemo(
            Address(
                "Vallejo",
                38.1363,
                -122.233,
                "CA",
                "100 Main Street",
                null,
                "94589"
            ),
            arrivalInstructions = "Meet under the yellow sign, face the North, and say \"Kryptonite\" three times",
            companyId = "company1",
            companyName = companySF4,
            description = "Fight crime, leap buildings in a single bound, and rescue pets from burning buildings",
            endTime = startTime.plusDaysHoursMinutes(-1, 8),
            externalId = "demo1",
            isOnsite = true,
            isRecommended = false,
            includeWeekends = true,
            logo = "https://logos.example/e6a711aa-c357-48f9-881a-dcd7421c49f3",
            minLunch = 30,
            requirements = job1Bullets,
            startTime = startTime.plusDays(-9),
            supervisor = "Clark Kent",
            supervisorNumber = "555-555-5555",
            title = "Superhero Sidekick",
            wage = "12.25"
        )

        // Minutes added to the scheduled start and end of shift 0. A shift scheduled 9:00 to 17:00
        // would get clockIn 9:04 and clockOut 17:07.
        val job1ApprovedCheckinMinutes = 4
        val job1ApprovedCheckoutMinutes = 7

        // now update job1 with record calculated/filled in
        val job1UpdatedShifts = job1.shifts.toMutableList()
        // toMutableList makes a new list, so job1.shifts itself is left unchanged. listCalc is the
        // same object as job1UpdatedShifts, so edits made through ShiftUpdater land in
        // job1UpdatedShifts.
        val listCalc = job1UpdatedShifts
        // with lets replaceShift be called unqualified. Indices 0 through 8 are used, so job1 must
        // have at least nine shifts or this block throws.
        with(ShiftUpdater(listCalc)) {
            val processShift1 = { shift: Workshift ->
                shift.copy(
                    clockIn = shift.startTime.plusMinutes(job1ApprovedCheckinMinutes),
                    clockOut = shift.endTime.plusMinutes(job1ApprovedCheckoutMinutes),
                    lunch = 63,
                    pay = "7.5hrs",
                    status = HoursStatus.APPROVED
                )
            }
            // Shift 0 is the only one set to APPROVED. It gets both clock times, a 63-minute lunch
            // and a pay string.
            replaceShift(0, processShift1)
            // Shifts 1 and 2 change status only, and their clock fields stay as createDemo made
            // them.
            replaceShift(
                1
            ) { shift ->
                shift.copy(
                    status = HoursStatus.MISSING_MISSING
                )
            }
            replaceShift(2) { shift ->
                shift.copy(
                    status = HoursStatus.NO_SHOW
                )
            }
            // Shifts 3 to 8 each get a different status. Shifts 4 and 7 set clockIn only and keep
            // the copied clockOut, while the others move both times by the given minutes.
            replaceShift(3) { shift ->
                shift.copy(
                    clockIn = shift.startTime.plusMinutes(-3),
                    clockOut = shift.endTime.plusMinutes(32),
                    lunch = 35,
                    status = HoursStatus.ONSITE_OFFSITE
                )
            }
            replaceShift(4) { shift ->
                shift.copy(
                    clockIn = shift.startTime.plusMinutes(-5),
                    status = HoursStatus.ONSITE_MISSING
                )
            }
            replaceShift(5) { shift ->
                shift.copy(
                    clockIn = shift.startTime.plusMinutes(0),
                    clockOut = shift.endTime.plusMinutes(-1),
                    status = HoursStatus.OFFSITE_ONSITE
                )
            }
            replaceShift(6) { shift ->
                shift.copy(
                    clockIn = shift.startTime.plusMinutes(-10),
                    clockOut = shift.endTime.plusMinutes(0),
                    status = HoursStatus.OFFSITE_OFFSITE
                )
            }
            replaceShift(7) { shift ->
                shift.copy(
                    clockIn = shift.startTime.plusMinutes(0),
                    status = HoursStatus.OFFSITE_MISSING
                )
            }
            replaceShift(8) { shift ->
                shift.copy(
                    clockIn = shift.startTime.plusMinutes(0),
                    clockOut = shift.endTime.plusMinutes(0),
                    lunch = 25,
                    status = HoursStatus.ONSITE_ONSITE
                )
            }
        }

        // Adds a copy of job1 carrying the rewritten shifts; the unmodified job1 itself is never
        // added.
        listDemo += job1.copy(
            shifts = job1UpdatedShifts
        )

        val companySJ = "Acme Movers"
        val job2Bullets = listOf(
            "Be able to lift 50lbs",
            "Arrive on time",
            "Have transportation to the job site"
        )
        // Starts two days after startTime and excludes weekends. It is the only job here created
        // with isApplication set.
        listDemo += Job.createDemo(
            Address(
                "San Jose",
                37.3635,
                -121.869,
                "CA",
                "200 Main Street",
                null,
                "95133"
            ),
            companyId = "company2",
            companyName = companySJ,
            description = "Need help moving furniture and other heavy items",
            endTime = startTime.plusDaysHoursMinutes(18, 9),
            externalId = "demo2",
            isApplication = true,
            isDrugScreen = true,
            isRecommended = true,
            isStandby = true,
            includeWeekends = false,
            logo = "https://logos.example/ef1d1a5c-d133-4799-a42f-caef469a1d90",
            requirements = job2Bullets,
            startTime = startTime.plusDays(2),
            supervisor = "Sam",
            supervisorNumber = "555-555-5555",
            title = "Moving Help",
            wage = "13.50"
        )


        val companySJ2 = "Boxwell Supply"
        val job6Bullets = listOf(
            "Be able to lift 50lbs",
            "Arrive on time",
            "Have transportation to the job site in San Jose"
        )
        // Shares startTime with the first and last jobs, and shares isTerminal with the last one.
        listDemo += Job.createDemo(
            Address(
                "San Jose",
                37.3875,
                -121.923,
                "CA",
                "300 Main Street",
                null,
                "95131"
            ),
            arrivalInstructions = "Check in with Jordan",
            companyId = "company3",
            companyName = companySJ2,
            description = "Pack boxes",
            endTime = startTime.plusDaysHoursMinutes(3, 8),
            externalId = "demo3",
            isDrugScreen = true,
            isRecommended = true,
            isStandby = true,
            isTerminal = true,
            includeWeekends = true,
            logo = "https://logos.example/f37db955-07c0-4def-ae81-62e844451d9f",
            minLunch = 30,
            requirements = job6Bullets,
            startTime = startTime,
            supervisor = "Jordan",
            supervisorNumber = "555-555-5555",
            title = "Warehouse Help",
            wage = "13.75"
        )

        val companySF3 = "Saeder-Krupp"
        val job7Bullets = listOf(
            "Be able to lift 50lbs",
            "Arrive on time",
            "Have transportation to the job site"
        )
        // expiresAt equals this job's own startTime. It is the only job given an expiresAt value.
        listDemo += Job.createDemo(
            Address(
                "San Francisco",
                37.7565,
                -122.4187,
                "CA",
                "645 7th St",
                null,
                "94103"
            ),
            arrivalInstructions = "Check in with Lofwyr",
            companyId = "company4",
            companyName = companySF3,
            description = "Unearth lost relics, troubleshoot problems",
            endTime = startTime.plusDaysHoursMinutes(15, 8),
            expiresAt = startTime,
            externalId = "demo4",
            isOnsite = true,
            isRecommended = true,
            isTerminal = true,
            isVIP = true,
            includeWeekends = false,
            logo = "https://i.imgur.com/z2URFFF.png",
            minLunch = 30,
            requirements = job7Bullets,
            startTime = startTime,
            supervisor = "Lofwyr",
            supervisorNumber = "555-555-5555",
            title = "Mercenary",
            wage = "18.75"
        )

        // jobs must be assigned before the review loop below, which iterates it.
        jobs = listDemo

        // The numeric hours, length, shiftType and startType values are passed to
        // Pipeline.createDemo as given.
        pipelines = listOf(
            Pipeline.createDemo(
                Address(
                    "Palo Alto",
                    37.39465,
                    -122.15057,
                    "CA",
                    "",
                    null,
                    "94304"
                ),
                companyId = "pipeCompany0",
                companyName = "Tesla",
                description = "Experienced forklift driver needed for warehouse work",
                dressCode = "Work uniform provided on-site",
                externalId = "pipeline0",
                hours = 0,
                length = 0,
                logo = "https://maxcdn.icons8.com/Color/PNG/512/Logos/tesla_logo-512.png",
                shiftType = 0,
                startType = 2,
                title = "Forklift driver",
                wage = "15.25"
            ),
            Pipeline.createDemo(
                Address(
                    "Newark",
                    37.52042,
                    -122.0148,
                    "CA",
                    "",
                    null,
                    "94560"
                ),
                companyId = "pipeCompany1",
                companyName = "Amazon Fulfillment",
                description = "Shipping and receiving",
                externalId = "pipeline1",
                hours = 1,
                length = 2,
                logo = "http://www.turnerduckworth.com/media/filer_public/86/18/86187bcc-752a-46f4-94d8-0ce54b98cd46/td-amazon-smile-logo-01-large.jpg",
                shiftType = 2,
                startType = 1,
                title = "Warehouse work",
                wage = "13.50"
            )
        )

        val reviewDemo = mutableListOf<Review>()

        // number of random reviews generated for each job, by position
        jobs.forEachIndexed { s, job ->
            val col = when (s) {
                0 -> 0
                1 -> 1
                2 -> 2
                3 -> 3
                // Position 4, the last of the five jobs, gets 18 reviews. Positions 0 to 3 get as
                // many reviews as their index, so the five jobs yield 0+1+2+3+18 = 24 reviews.
                4 -> 18
                else -> 10
            }
            (0 until col).forEach { t ->
                val reviewId = s * 100 + t
                // Ids are position * 100 + counter; for example, job 4's eighteenth review (t =
                // 17) gets 417. Ids stay unique while no job has more than 100 reviews. The rating
                // draw gives 1 to 10 and coerceIn clamps it to 1 to 5, so draws 5 through 10 all
                // become 5; a draw of 8 gives 5.0. createdAt goes back 0 to 999 days, down ranges
                // 0 to 3 and up ranges 0 to 11.
                reviewDemo += Review.createDemo(
                    id = reviewId,
                    jobId = job.externalId,
                    createdAt = RelativeTime.dateFromNow(days = -Random().nextInt(1000)),
                    down = Random().nextInt(4),
                    feedback = "Example review $reviewId for ${job.companyName}",
                    name = names[Random().nextInt(names.size)].let { person -> "${person.first} ${person.last}" },
                    rating = (Random().nextInt(10) + 1).toFloat().coerceIn(1F, 5F),
                    up = Random().nextInt(12)
                )
            }
        }
        reviews = reviewDemo
    }

    /**
     * Clears four tables, then refills three of them from the lists built in init. The timestamp
     * table is emptied and not repopulated here.
     */
    override fun seedDatabase() {
        // Local aliases only: accounts holds the jobs, pipes the pipelines and timeSheets the
        // reviews.
        val accounts = jobs
        val pipes = pipelines
        val timeSheets = reviews
        // All clears and saves run within a single runTransaction block.
        DatabaseHelper.runTransaction {
            // Every clear runs before any save, so rows from an earlier seeding are removed before
            // the new ones are written.
            timestampStore().clear()
            jobStore().clear()
            reviewStore().clear()
            pipelineStore().clear()

            // Jobs go to jobStore, reviews to reviewStore and pipelines to pipelineStore.
            jobStore().saveJobs(accounts)
            reviewStore().saveReviews(timeSheets)
            pipelineStore().savePipelines(pipes)
        }
    }
}
