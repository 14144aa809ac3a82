/*
 * Exercises the app's Room database through the instance DatabaseHelper holds, one table family at
 * a time: worker jobs with their shifts, timestamps, reviews, pipelines and the manager tables.
 * Setup empties every table, so each test starts blank. The write helper runs a block on the io
 * scheduler and blocks until it finishes. Single queries are also subscribed on io and blocked on,
 * while Flowable queries take their first emission. Two more tests cover Room's Rx behaviour: an
 * observed query emits again after a transaction, and a Single for a missing row fails with
 * EmptyResultSetException.
 */
package com.teldaria.bluecrew.data

import android.app.Application
import androidx.room.EmptyResultSetException
import com.teldaria.bluecrew.appContext
import com.teldaria.bluecrew.data.collections.IndexedArraySet
import com.teldaria.bluecrew.data.enums.ClockType
import com.teldaria.bluecrew.data.enums.Favorite
import com.teldaria.bluecrew.data.enums.ThumbRating
import com.teldaria.bluecrew.data.models.Day
import com.teldaria.bluecrew.data.models.Job
import com.teldaria.bluecrew.data.models.MgrCrew
import com.teldaria.bluecrew.data.models.MgrJob
import com.teldaria.bluecrew.data.models.MgrTimestamp
import com.teldaria.bluecrew.data.models.MgrWorker
import com.teldaria.bluecrew.data.models.MgrWorkshift
import com.teldaria.bluecrew.data.models.Pipeline
import com.teldaria.bluecrew.data.models.Review
import com.teldaria.bluecrew.data.models.Timestamp
import com.teldaria.bluecrew.domain.DatabaseHelper
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/** The local database as DatabaseHelper opens it; Room refuses the main thread, so work runs on io. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DatabaseTest {
    private lateinit var db: AppDatabase

    /**
     * clear() zeroes every field, including minutes and seconds, so only the day and hour vary.
     * Calendar is lenient by default, so days past 31 roll over into April: date(33, 6) is 2 April
     * at 06:00.
     */
    private fun date(day: Int, hour: Int) = Calendar.getInstance().apply { clear(); set(2020, Calendar.MARCH, day, hour, 0) }.time
    /**
     * Completable.fromAction plus blockingAwait keeps the write off the main thread yet ordered
     * before the next line. Any exception in the block is rethrown here.
     */
    private fun write(block: AppDatabase.() -> Unit) = Completable.fromAction { db.block() }.subscribeOn(Schedulers.io()).blockingAwait()
    private fun <T> Single<T>.get(): T = subscribeOn(Schedulers.io()).blockingGet()
    /**
     * Takes only the first emission, which is the table's contents at subscription; later changes
     * are ignored.
     */
    private fun <T> Flowable<T>.first(): T = blockingFirst()
    /**
     * Builds a job running from 10 March 09:00 to 12 March 17:00. workerJobsKeepTheirShifts
     * expects the loaded copy of such a job to hold three shifts.
     */
    private fun job(id: String) = Job.createDemo(externalId = id, startTime = date(10, 9), endTime = date(12, 17))

    @Before
    fun open() {
        appContext = RuntimeEnvironment.getApplication()
        db = DatabaseHelper.database
        // The database instance is shared through DatabaseHelper across tests, so clearing every
        // table here is what isolates them.
        write { clearAllTables() }
    }

    @Test
    fun workerJobsKeepTheirShifts() {
        val job = job("J1")
        // J2 is the only recommended job, so loadJobs(true) returns just J2. After
        // removeJobs(true), only J1 remains under observeJobs(false).
        write { jobStore().saveJobs(listOf(job, job("J2").copy(isRecommended = true))) }
        val loaded = db.jobStore().findJob("J1").get()
        // Comparing the whole job means the round trip must keep every field that equals looks at,
        // including the shifts.
        assertEquals(job, loaded)
        assertEquals(3, loaded.shifts.size)
        assertEquals(listOf("J2"), db.jobStore().loadJobs(true).get().map { it.externalId })
        write { jobStore().removeJobs(true) }
        assertEquals(listOf("J1"), db.jobStore().observeJobs(false).first().map { it.externalId })
    }

    @Test
    fun overnightShiftsKeepTheirDaysAcrossTheMonthEnd() {
        // Nights from the 30th of March to the 2nd of April: the night of the 31st ends on the 1st.
        val nights = Job.createDemo(externalId = "N1", startTime = date(30, 22), endTime = date(33, 6))
        // Every shift, including the one that crosses midnight at the month's end, must end after
        // it starts.
        assertTrue(nights.shifts.all { it.endTime.after(it.startTime) })
        // A clock-in the evening before a shift that starts at midnight.
        val early = job("E1").let { it.copy(shifts = listOf(it.shifts[0].copy(startTime = date(10, 0), clockIn = date(9, 23)))) }
        write { jobStore().saveJobs(listOf(nights, early)) }
        assertEquals(nights, db.jobStore().findJob("N1").get())
        assertEquals(early, db.jobStore().findJob("E1").get())
    }

    @Test
    fun timestampsPerJobAndShift() {
        write {
            // The stamps are saved out of time order. The assertion below expects SHIFT_START
            // (09:00) before SHIFT_END (10:00), so the store returns them sorted by time.
            timestampStore().saveTimestamps(listOf(Timestamp(date(10, 10), "J1", 0, ClockType.SHIFT_END),
                    Timestamp(date(10, 9), "J1", 0, ClockType.SHIFT_START), Timestamp(date(11, 9), "J1", 1, ClockType.SHIFT_START)))
        }
        val shift0 = db.timestampStore().observeTimestampsFor("J1", 0).first()
        assertEquals(listOf(ClockType.SHIFT_START, ClockType.SHIFT_END), shift0.map { it.type })
        // Deletion is keyed by job and shift together, so shift 1's stamp must survive.
        write { timestampStore().deleteTimestampsFor("J1", 0) }
        assertEquals(0, db.timestampStore().observeTimestampsFor("J1", 0).first().size)
        assertEquals(1, db.timestampStore().observeTimestampsFor("J1", 1).first().size)
    }

    @Test
    fun reviewsGoWithTheirJob() {
        val review = Review.createDemo(id = 7, jobId = "J1", createdAt = date(10, 9), rating = 4.5f, feedback = "ok")
        write {
            jobStore().saveJob(job("J1"))
            reviewStore().saveReview(review)
        }
        assertEquals(review, db.reviewStore().getReview(7).get())
        assertEquals(listOf(review), db.reviewStore().observeReviews("J1").first())
        // After deleteJob, no review for J1 is observed, so removing a job must take its reviews
        // with it.
        write { jobStore().deleteJob("J1") }
        assertEquals(0, db.reviewStore().observeReviews("J1").first().size)
    }

    @Test
    fun pipelines() {
        write { pipelineStore().savePipelines(listOf(Pipeline.createDemo(externalId = "P1"), Pipeline.createDemo(externalId = "P2", title = "t"))) }
        write { pipelineStore().deletePipeline("P1") }
        val left = db.pipelineStore().observePipelines().first()
        // P1 is deleted by its external id, so only P2 is left, unchanged.
        assertEquals(listOf(Pipeline.createDemo(externalId = "P2", title = "t")), left)
    }

    @Test
    fun managerTables() {
        val mgrJob = MgrJob.createDemo(id = 5, externalId = "M5", startDate = date(10, 8), endDate = date(10, 16))
        // Records a good rating keyed by 3, the id of the worker listed on site in the shift
        // below.
        val ratings = IndexedArraySet<ThumbRating>().apply { put(3, ThumbRating.RATING_GOOD) }
        // A shift for manager job 5, shift 0, from 08:00 to 16:00 on 10 March, with worker 3 on
        // site.
        val shift = MgrWorkshift.createDemo(Day(2020, 3, 10), date(10, 16), 5, onsite = listOf(3), shift = 0, startTime = date(10, 8), workerRatings = ratings)
        val worker = MgrWorker.createDemo(id = 3, externalId = "W3", favorite = Favorite.FAVORITE, lastName = "Lee")
        val stamp = MgrTimestamp(1, date(10, 8), 5, false, 0, ClockType.SHIFT_START, 3)
        val crew = MgrCrew(9, date(1, 0), "Crew", listOf("W3", "W4"))
        write {
            mgrJobStore().saveJobs(listOf(mgrJob))
            mgrWorkshiftStore().saveWorkshift(shift)
            mgrWorkerStore().saveWorker(worker)
            mgrTimestampStore().saveTimestamp(stamp)
            mgrCrewStore().saveCrew(crew)
        }
        assertEquals(listOf(mgrJob), db.mgrJobStore().observeJobsByIds(listOf(5)).first())
        assertEquals(shift, db.mgrWorkshiftStore().getWorkshift(5, 0).get())
        // The query window, 07:00 to 17:00 on 10 March, encloses the whole shift.
        assertEquals(listOf(shift), db.mgrWorkshiftStore().observeWorkshifts(date(10, 7), date(10, 17)).first())
        assertEquals(worker, db.mgrWorkerStore().getWorker(3).get())
        // The stamp at 08:00 on 10 March falls between midnight and midnight of the next day.
        assertEquals(listOf(stamp), db.mgrTimestampStore().observeTimestampsBetween(date(10, 0), date(11, 0)).first())
        assertEquals(listOf(crew), db.mgrCrewStore().observeCrews().first())
        write { mgrCrewStore().deleteCrew(9); mgrJobStore().deleteJobs(listOf(6)) }
        // Adding the two sizes lets one assertion require both tables to be empty.
        assertEquals(0, db.mgrCrewStore().observeCrews().first().size + db.mgrJobStore().observeJobs().first().size)
    }

    @Test
    fun observedStoreEmitsAgainAfterWrite() {
        // test() subscribes at once. Because the tables were cleared, the first value is an empty
        // list.
        val seen = db.jobStore().observeJobs(false).map { jobs -> jobs.map { it.externalId } }.test()
        seen.awaitCount(1)
        // The write goes through DatabaseHelper's transaction while the Flowable is open. Room's
        // invalidation must then deliver a second value.
        DatabaseHelper.runTransaction { jobStore().saveJob(job("J1")) }
        seen.awaitCount(2)
        seen.assertValueAt(0, listOf()).assertValueAt(1, listOf("J1"))
        // Disposing stops the observation so it does not outlive the test.
        seen.dispose()
    }

    @Test
    fun singleOnMissingRowEndsInEmptyResultSet() {
        // No worker 404 was saved. A Room Single over an empty result errors with
        // EmptyResultSetException instead of emitting, and the await is bounded to five seconds.
        val result = db.mgrWorkerStore().getWorker(404).subscribeOn(Schedulers.io()).test()
        assertTrue(result.await(5, TimeUnit.SECONDS))
        result.assertError(EmptyResultSetException::class.java)
    }
}
