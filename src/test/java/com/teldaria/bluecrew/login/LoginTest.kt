/*
 * Checks logging in from the login landing's sheet on a fresh install: a worker reaches the
 * schedule with the drawer opened, a manager reaches the manager schedule, and a user still in
 * signup reaches the signup screen. Each case waits for a request that screen's loading makes, so
 * it shows that screen really loaded and not only that it was pushed. The app is launched against
 * the server before each test and logged out after it.
 */
package com.teldaria.bluecrew.login

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.teldaria.bluecrew.AppHarness
import com.teldaria.bluecrew.AppHarness.server
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.domain.SessionManager
import com.teldaria.bluecrew.ui.screens.login2.Login2Controller
import com.teldaria.bluecrew.ui.screens.mgrschedule.MgrScheduleController
import com.teldaria.bluecrew.ui.screens.schedule.ScheduleController
import com.teldaria.bluecrew.ui.screens.signup.SignupController
import com.teldaria.bluecrew.worker.WorkerUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The login landing's "Log in" sheet, from the start of a fresh install. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @After
    fun logOut() = AppHarness.logOut()

    @Before
    fun freshInstall() {
        AppHarness.pointAtServer()
        WorkerUi.activity = AppHarness.launch()
    }

    private fun logIn(email: String, password: String) {
        // The landing must be showing before its bLogin2 opens the sheet whose fields are typed
        // into.
        WorkerUi.await<Login2Controller>()
        WorkerUi.tap(R.id.bLogin2)
        WorkerUi.type(R.id.inputEmail, email)
        WorkerUi.type(R.id.inputPassword, password)
        WorkerUi.tap(R.id.bLogin)
    }

    @Test
    fun workerLandsOnTheScheduleWithTheDrawerOpen() {
        logIn("lee@example.com", "pass1234")
        WorkerUi.await<ScheduleController>()
        assertTrue(WorkerUi.until { server.requests().contains("POST user/wkr-3/pipeline") })
        val drawer = WorkerUi.activity.findViewById<DrawerLayout>(R.id.drawerLayout)
        // computeScroll advances the drawer's slide on each retry, so isDrawerOpen can turn true
        // under Robolectric.
        assertTrue(WorkerUi.until { drawer.computeScroll(); drawer.isDrawerOpen(GravityCompat.START) })
        assertEquals("lee@example.com", SessionManager.currentUser?.email)
    }

    @Test
    fun managerLandsOnTheManagerSchedule() {
        logIn("manager@example.com", "manage1234")
        WorkerUi.await<MgrScheduleController>()
        // The manager schedule fetches crews, so this request shows it loaded.
        assertTrue(WorkerUi.until { server.requests().contains("GET company/crew/get") })
        assertTrue(SessionManager.currentUser!!.isManager)
    }

    @Test
    fun userStillInSignupGoesToSignup() {
        logIn("newbie@example.com", "pass1234")
        WorkerUi.await<SignupController>()
        // The signup screen fetches its questions, so this request shows it loaded.
        assertTrue(WorkerUi.until { server.requests().contains("GET user/question") })
    }
}
