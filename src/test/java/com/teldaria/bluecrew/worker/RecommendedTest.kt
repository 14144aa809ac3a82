/*
 * Covers what a worker can do from a recommended job's page. The paths are accepting after reading
 * to the end, hitting a schedule conflict, being put on standby for a full job, applying with a
 * note, and voting on company reviews. Each test may first change server state through the API,
 * sometimes as a different account. It then logs in the acting worker and opens the job with
 * WorkerUi.openJob. That call relaunches the activity, so the screens load the state prepared
 * before it.
 */
package com.teldaria.bluecrew.worker

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.teldaria.bluecrew.AppHarness
import com.teldaria.bluecrew.AppHarness.server
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.ui.screens.confirm.ConfirmController
import com.teldaria.bluecrew.ui.screens.reviews.ReviewsController
import com.teldaria.bluecrew.ui.screens.schedule.ScheduleController
import com.teldaria.bluecrew.worker.WorkerUi.activity
import com.teldaria.bluecrew.worker.WorkerUi.await
import com.teldaria.bluecrew.worker.WorkerUi.awaitText
import com.teldaria.bluecrew.worker.WorkerUi.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** View and accept a job, application note, company reviews — Lee, from the schedule's "jobs available" row. */
@RunWith(RobolectricTestRunner::class)
class RecommendedTest {

    /**
     * Runs before each test, so the API calls made at the start of a test go to the test server.
     */
    @Before
    fun pointAtServer() = AppHarness.pointAtServer()

    /**
     * Clicks each row of the requirements dialog in turn, then presses the positive button.
     * getChildAt only reaches rows that are laid out.
     */
    private fun tickAllAndAccept() {
        val dialog = WorkerUi.dialog()!!
        (0 until dialog.listView.count).forEach { dialog.listView.performItemClick(dialog.listView.getChildAt(it), it, 0) }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun acceptBooksTheJobOnceReadToTheEnd() {
        WorkerUi.logIn("lee@example.com")
        WorkerUi.openJob("Event Setup Crew")
        // Before the page is scrolled, accept is refused with a snackbar. Only after scrollToEnd
        // does the second tap book the job.
        tap(R.id.bAccept)
        awaitText(activity.getString(R.string.snack_accept_disabled))
        WorkerUi.scrollToEnd()
        tap(R.id.bAccept)
        await<ConfirmController>()
        awaitText("You're booked!")
        assertTrue("job-3" in server.bookedJobs("lee@example.com"))
    }

    @Test
    fun anOverlappingJobAnswersWithTheConflictScreen() {
        WorkerUi.logIn("lee@example.com")
        // Booking job-1 first makes the job opened next overlap an existing booking.
        BlueCrewApi.acceptJob("job-1").blockingGet()
        WorkerUi.openJob("Day Picker")
        WorkerUi.scrollToEnd()
        tap(R.id.bAccept)
        awaitText("Schedule conflict")
        assertTrue("job-4" !in server.bookedJobs("lee@example.com"))
    }

    @Test
    fun aFilledJobPutsTheWorkerOnStandbyOnceEveryRequirementIsTicked() {
        WorkerUi.logIn("sam@example.com")
        BlueCrewApi.acceptJob("job-2").blockingGet()   // job-2 needs two: Wanda and Sam
        // Logging in again replaces the session, so the rest of the test acts as the other worker
        // against a job that is already full.
        WorkerUi.logIn("lee@example.com")
        WorkerUi.openJob("Forklift Operator")
        WorkerUi.scrollToEnd()
        tap(R.id.bAccept)
        // The first dialog lists the job's requirements. Its positive button leads to the
        // double-accept warning, and confirming that warning returns to the page. Accept is then
        // tapped again, and every requirement is ticked this time.
        awaitText("Forklift certificate", inDialog = true)
        WorkerUi.dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitText(activity.getString(R.string.alert_double_accept_warning), inDialog = true)
        WorkerUi.dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        tap(R.id.bAccept)
        tickAllAndAccept()
        awaitText("You're on standby")
        // wkr-3 is the worker id this account's requests use.
        assertTrue(server.job("job-2")!!.getAsJsonArray("waitlist").any { it.asString == "wkr-3" })
    }

    @Test
    fun anApplicationTakesANote() {
        WorkerUi.logIn("lee@example.com")
        WorkerUi.openJob("Inventory Counter")
        // The page already offers Apply before scrolling, which marks this job as one taken by
        // application.
        awaitText("Apply")
        WorkerUi.scrollToEnd()
        tap(R.id.bAccept)
        tickAllAndAccept()
        await<ConfirmController>()
        awaitText("Apply")
        WorkerUi.type(R.id.inputApply, "I counted stock at Corner Market for two years.")
        tap(R.id.bPositive)
        // Applications are stored under appeals, keyed by job id, with the typed note as appeal.
        assertTrue(WorkerUi.until { server.records("appeals").any { it["jobId"].asString == "job-5" } })
        val appeal = server.records("appeals").last { it["jobId"].asString == "job-5" }
        assertEquals("I counted stock at Corner Market for two years.", appeal["appeal"].asString)
        await<ScheduleController>()
    }

    @Test
    fun companyReviewsTakeAndClearVotes() {
        WorkerUi.logIn("sam@example.com")
        // The review is written by another account, so the votes below are the only ones the
        // voting account has on it.
        BlueCrewApi.createReview("job-1", 4, "Wage", "Clear instructions from the leads and the pay came on time every week.").blockingAwait()
        WorkerUi.logIn("lee@example.com")
        WorkerUi.openJob("Day Picker")
        WorkerUi.scrollToEnd()
        tap("More reviews")
        await<ReviewsController>()
        awaitText("Reviews for Acme Logistics")
        awaitText("Jamie")
        // Finds the text that starts with the reviewer's name, then climbs its parents to the
        // first one that contains the button. This clicks that review's button rather than
        // whichever button is first on screen.
        fun vote(button: Int) {
            val name = WorkerUi.find { (it as? TextView)?.text?.startsWith("Jamie") == true }!!
            generateSequence(name) { it.parent as? View }.mapNotNull { it.findViewById<View>(button) }.first().performClick()
            WorkerUi.until(500)
        }
        // Re-reads review 1 from the server on every call, so each until sees fresh counts.
        fun jamie() = server.reviews().first { it["id"].asInt == 1 }
        vote(R.id.bReviewUpvotes)
        // One up vote takes the count from 3 to 4.
        assertTrue(WorkerUi.until { jamie()["up_votes"].asInt == 4 })
        awaitText("4")
        vote(R.id.bReviewUpvotes)
        // Tapping up again withdraws the vote. The count falls back to 3 and no vote is kept for
        // wkr-3.
        assertTrue(WorkerUi.until { jamie()["up_votes"].asInt == 3 && !jamie()["votes"].asJsonObject.has("wkr-3") })
        vote(R.id.bReviewDownvotes)
        assertTrue(WorkerUi.until { jamie()["down_votes"].asInt == 1 })
    }
}
