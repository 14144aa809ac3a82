/*
 * Checks start-up routing from a saved session. Each user type is logged in before the activity is
 * launched, so the session already exists when MainActivity starts. A worker must land on the
 * schedule and a manager on the manager schedule.
 */
package com.teldaria.bluecrew

import com.teldaria.bluecrew.ui.screens.mgrschedule.MgrScheduleController
import com.teldaria.bluecrew.ui.screens.schedule.ScheduleController
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A saved user is routed by type when the app starts again. */
@RunWith(RobolectricTestRunner::class)
class SavedUserRoutingTest {
    @Test
    fun aSavedWorkerGoesToTheScheduleAndASavedManagerToTheManagerSchedule() {
        AppHarness.pointAtServer()
        AppHarness.logIn("lee@example.com", "pass1234")
        val worker = AppHarness.launch()
        assertTrue(AppHarness.idleUntil { worker.router.backstack.lastOrNull()?.controller() is ScheduleController })

        AppHarness.logIn("manager@example.com", "manage1234")
        val manager = AppHarness.launch()
        assertTrue(AppHarness.idleUntil { manager.router.backstack.lastOrNull()?.controller() is MgrScheduleController })
    }
}
