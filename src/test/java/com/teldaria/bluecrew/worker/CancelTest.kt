/*
 * Drives the cancellation of a booked job through the screens and then checks what the server
 * recorded. The job is booked through the API before the activity starts, so the schedule lists it
 * from its first load. The test walks from the schedule row to the job page and down to the cancel
 * action. On the confirm screen it types a reason and ticks the manager checkbox. The stored
 * cancellation must carry the job id, the reason and both flags, and the job must leave the
 * worker's bookings.
 */
package com.teldaria.bluecrew.worker

import android.widget.CheckBox
import com.teldaria.bluecrew.AppHarness
import com.teldaria.bluecrew.AppHarness.server
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.ui.screens.confirm.ConfirmController
import com.teldaria.bluecrew.ui.screens.detail.DetailController
import com.teldaria.bluecrew.ui.screens.schedule.ScheduleController
import com.teldaria.bluecrew.worker.WorkerUi.activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Cancel a booked job: schedule row, job page, Cancel job, reason and "manager notified". */
@RunWith(RobolectricTestRunner::class)
class CancelTest {

    @Test
    fun cancellingABookedJobTellsTheServerWhy() {
        AppHarness.pointAtServer()
        WorkerUi.logIn("lee@example.com")
        // blockingGet returns only once the booking is done, so the launch below loads a schedule
        // that already holds job-3.
        BlueCrewApi.acceptJob("job-3").blockingGet()
        // Every WorkerUi helper reads WorkerUi.activity, so the launched activity has to be stored
        // there before the first await.
        activity = AppHarness.launch()
        WorkerUi.await<ScheduleController>()
        WorkerUi.awaitText("Acme Logistics")
        WorkerUi.tap("Acme Logistics")
        WorkerUi.await<DetailController>()
        WorkerUi.awaitText("Event Setup Crew")
        // The cancel action sits far down the job page's list. scrollUntil steps through each
        // position until its text shows, and fails the test if the text never appears.
        WorkerUi.scrollUntil(activity.findViewById(R.id.rvJob)!!) { "Cancel job" in WorkerUi.texts() }
        WorkerUi.tap("Cancel job")
        WorkerUi.await<ConfirmController>()
        WorkerUi.awaitText("Cancel job?")
        WorkerUi.type(R.id.inputCancelJob, "My car broke down")
        // The click ticks the box, which is why the record's isManagerNotified is expected to be
        // true.
        activity.findViewById<CheckBox>(R.id.cbNotifiedManager)!!.performClick()
        WorkerUi.tap(R.id.bPositive)
        // The request runs off the main thread, so the looper is turned until a cancellation
        // arrives or ten seconds pass.
        assertTrue(WorkerUi.until { server.records("cancellations").isNotEmpty() })
        val cancel = server.records("cancellations").last()
        assertEquals("job-3", cancel["jobId"].asString)
        assertEquals("My car broke down", cancel["reason"].asString)
        assertTrue(cancel["isManagerNotified"].asBoolean && cancel["wasBooked"].asBoolean)
        assertTrue("job-3" !in server.bookedJobs("lee@example.com"))
        // After the cancel is submitted, the confirm screen hands back to the schedule.
        WorkerUi.await<ScheduleController>()
    }
}
