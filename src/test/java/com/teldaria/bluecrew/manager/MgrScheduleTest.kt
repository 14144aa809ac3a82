package com.teldaria.bluecrew.manager

import com.teldaria.bluecrew.AppHarness.server
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.models.Day
import com.teldaria.bluecrew.ui.screens.mgrworkforce.MgrWorkforceController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The manager's schedule from the server, its refresh, and a row opening the workforce of that day. */
@RunWith(RobolectricTestRunner::class)
class MgrScheduleTest {
    @Test
    fun scheduleShowsSlotsByDayRefreshesAndOpensTheDay() {
        Mgr.start()
        // today's Warehouse Associate shift: 2 of 4 slots booked (seed)
        assertTrue(Mgr.waitFor { Mgr.rows("Warehouse Associate", "${Day().day}", "2/4").isNotEmpty() })
        Mgr.scrollTo("Day Picker", "0/2")

        // Lee takes a Day Picker slot meanwhile; the manager's refresh brings it
        assertEquals(200, Mgr.asUser("lee@example.com", "POST", "job/job-4/accept"))
        val asked = server.requests().count { it == "POST companies/1/jobs" }
        Mgr.menu(R.id.action_refresh)
        assertTrue(Mgr.waitFor { server.requests().count { it == "POST companies/1/jobs" } > asked })
        Mgr.scrollTo("Day Picker", "1/2")

        Mgr.scrollTo("Warehouse Associate", "${Day().day}").performClick()
        assertTrue(Mgr.waitFor { Mgr.top is MgrWorkforceController && "Workforce – Today" in Mgr.texts() })
        assertTrue(Mgr.texts().containsAll(listOf("Wanda Worker", "Sam Shift")))
    }
}
