/*
 * Checks two schedule cases. In the first, booked shifts are listed one per day beside the
 * jobs-available row, and the row's tap opens the find list. In the second, a session the server
 * refuses sends the app back to login with no current user.
 */
package com.teldaria.bluecrew.worker

import androidx.recyclerview.widget.RecyclerView
import com.teldaria.bluecrew.AppHarness
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.domain.SessionManager
import com.teldaria.bluecrew.ui.screens.find.FindController
import com.teldaria.bluecrew.ui.screens.login2.Login2Controller
import com.teldaria.bluecrew.ui.screens.schedule.ScheduleController
import com.teldaria.bluecrew.worker.WorkerUi.await
import com.teldaria.bluecrew.worker.WorkerUi.awaitText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** My schedule. */
@RunWith(RobolectricTestRunner::class)
class ScheduleTest {

    @Test
    fun bookedShiftsShowByDayWithTheJobsAvailableRow() {
        AppHarness.pointAtServer()
        WorkerUi.logIn("lee@example.com")
        // Both bookings must return SUCCESS before the launch, or the row counts below would not
        // hold.
        listOf("job-3", "job-4").forEach { assertEquals("SUCCESS", BlueCrewApi.acceptJob(it).blockingGet()) }
        WorkerUi.activity = AppHarness.launch()
        await<ScheduleController>()
        awaitText("3 jobs available")
        assertTrue(AppHarness.server.requests().any { it.endsWith("user/wkr-3/scheduledJobs") })
        // one row per booked shift: job-4 on one day, job-3 on two
        val rows = WorkerUi.itemTexts().flatten()
        // Counts, across all items, the texts naming the employer, with the full text list as the
        // failure message.
        assertEquals(rows.toString(), 3, rows.count { it == "Acme Logistics" })
        // itemTexts leaves the list at its last item, so it is scrolled back to the top before the
        // jobs-available row is tapped.
        WorkerUi.activity.findViewById<RecyclerView>(R.id.recyclerView)!!.scrollToPosition(0)
        WorkerUi.until(300)
        WorkerUi.tap("3 jobs available")
        await<FindController>()
    }

    @Test
    fun aRefusedSessionLogsOut() {
        AppHarness.pointAtServer()
        val user = WorkerUi.logIn("worker@example.com")
        // Swaps the stored token for one the server refuses. The launch below should then end at
        // login with the session cleared.
        SessionManager.updateUser(newUser = user.copy(authToken = "tok-expired"))
        WorkerUi.activity = AppHarness.launch()
        await<Login2Controller>()
        assertNull(SessionManager.currentUser)
    }
}
