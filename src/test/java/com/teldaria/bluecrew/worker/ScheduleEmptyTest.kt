/*
 * Cancels every job through the API and the app's database, then relaunches and expects the
 * schedule's empty-state text.
 */
package com.teldaria.bluecrew.worker

import com.teldaria.bluecrew.AppHarness
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.domain.DatabaseHelper
import com.teldaria.bluecrew.ui.screens.schedule.ScheduleController
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Nothing booked and nothing open leaves the schedule's empty state. */
@RunWith(RobolectricTestRunner::class)
class ScheduleEmptyTest {

    @Test
    fun nothingBookedOrOpenShowsTheEmptyState() {
        AppHarness.pointAtServer()
        WorkerUi.logIn("lee@example.com")
        (1..5).forEach { BlueCrewApi.cancelJob(DatabaseHelper.database, "job-$it", false, false, "Too far away").blockingGet() }
        WorkerUi.activity = AppHarness.launch()
        WorkerUi.await<ScheduleController>()
        WorkerUi.awaitText("No upcoming jobs")
    }
}
