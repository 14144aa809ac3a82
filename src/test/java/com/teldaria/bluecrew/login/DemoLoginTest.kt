/*
 * Checks the demo logins on the older login screen: typing "Demo" or "Demo manager" as the email
 * opens the worker or manager schedule from seeded data without any request reaching the server.
 * The request count is taken after the screen opens, so only requests made by the demo login are
 * compared, and each test logs out afterwards.
 */
package com.teldaria.bluecrew.login

import com.teldaria.bluecrew.AppHarness
import com.teldaria.bluecrew.AppHarness.server
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.domain.DatabaseHelper
import com.teldaria.bluecrew.ui.base.demo.DemoSeeder
import com.teldaria.bluecrew.ui.screens.mgrschedule.MgrScheduleController
import com.teldaria.bluecrew.ui.screens.schedule.ScheduleController
import com.teldaria.bluecrew.worker.WorkerUi
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** "Demo" or "Demo manager" as the email on the older login screen: a seeded database and no server call. */
@RunWith(RobolectricTestRunner::class)
class DemoLoginTest {
    /**
     * Server request count once the login screen is open; set again before each test.
     */
    private var requestsBefore = 0

    @After
    fun logOut() = AppHarness.logOut()

    @Before
    fun open() {
        openTheOlderLoginScreen()
        // Taken after opening, so the requests made while reaching the screen are not counted
        // against the demo.
        requestsBefore = server.requests().size
    }

    private fun startDemo(email: String) {
        WorkerUi.type(R.id.inputEmail, email)
        WorkerUi.tap(R.id.bLogin)
    }

    @Test
    fun workerDemoShowsTheDemoSchedule() {
        startDemo("Demo")
        WorkerUi.await<ScheduleController>()
        WorkerUi.awaitText("jobs available")
        // Counted with raw SQL on the Job table: the worker demo seeds five jobs.
        assertEquals(5, DatabaseHelper.database.openHelper.readableDatabase.query("SELECT COUNT(*) FROM Job").use { it.moveToFirst(); it.getInt(0) })
        // An unchanged count shows the demo made no server call.
        assertEquals(requestsBefore, server.requests().size)
    }

    @Test
    fun managerDemoShowsTheDemoJobs() {
        startDemo("Demo manager")
        WorkerUi.await<MgrScheduleController>()
        WorkerUi.awaitText("Driver")
        assertEquals(requestsBefore, server.requests().size)
        // Workers who clock at the same minute keep their own timestamps.
        val timestamps = DemoSeeder().timestamps
        // A set of ids as large as the list means no two timestamps share an id.
        assertEquals(timestamps.size, timestamps.map { it.id }.toSet().size)
    }
}
