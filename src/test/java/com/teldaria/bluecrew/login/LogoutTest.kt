/*
 * Checks logging out from the drawer after a session that began with a wrong password. Logout must
 * leave the login landing alone on the back stack and in the container, remove the session and the
 * stored auth token, empty the Job table and make authed calls fail as not authenticated. The
 * forgot-password screen opened afterwards must show only its own controls, so no views from
 * earlier screens remain under it.
 */
package com.teldaria.bluecrew.login

import android.view.ViewGroup
import com.google.android.material.navigation.NavigationView
import com.teldaria.bluecrew.AppHarness
import com.teldaria.bluecrew.AppHarness.server
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.models.User
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.domain.DatabaseHelper
import com.teldaria.bluecrew.domain.SessionManager
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.exceptions.NetworkException
import com.teldaria.bluecrew.ui.screens.login2.ForgotPasswordController
import com.teldaria.bluecrew.ui.screens.login2.Login2Controller
import com.teldaria.bluecrew.ui.screens.schedule.ScheduleController
import com.teldaria.bluecrew.worker.WorkerUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Log out from the drawer. */
@RunWith(RobolectricTestRunner::class)
class LogoutTest {
    /**
     * Rows in the Job table, read with raw SQL so the count does not depend on the app's query
     * code.
     */
    private fun jobRows() = DatabaseHelper.database.openHelper.readableDatabase.query("SELECT COUNT(*) FROM Job").use { it.moveToFirst(); it.getInt(0) }

    private fun logIn(password: String) {
        WorkerUi.type(R.id.inputEmail, "lee@example.com")
        WorkerUi.type(R.id.inputPassword, password)
        WorkerUi.tap(R.id.bLogin)
    }

    @Test
    fun logOutClearsTheSessionAndReturnsToTheLoginLanding() {
        // a session that began with a mistaken login on the landing's sheet
        openTheLoginSheet()
        logIn("wrong-pass")
        WorkerUi.awaitText("Incorrect username or password")
        logIn("pass1234")
        WorkerUi.await<ScheduleController>()
        // Waits until the sync has finished and stored jobs, so the later check that jobs are
        // cleared means something.
        assertTrue(WorkerUi.until { server.requests().contains("POST user/wkr-3/pipeline") && jobRows() > 0 })

        // Fires the drawer's log-out item directly without opening the drawer.
        WorkerUi.activity.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.nav_log_out, 0)
        WorkerUi.await<Login2Controller>()
        // A second of idle, then the landing must still be on top, so nothing pushes another
        // screen after logout.
        WorkerUi.until(1_000)
        assertTrue(WorkerUi.top is Login2Controller)
        // The landing is the only controller on the router's stack.
        assertEquals(1, WorkerUi.activity.router.backstackSize)
        // the landing alone in the window: no old landing's views stay under it
        val container = WorkerUi.activity.findViewById<ViewGroup>(R.id.container)
        assertEquals(1, container.childCount)
        assertNull(SessionManager.currentUser)
        // The auth token is removed from prefs as well as from memory.
        assertFalse(prefs.contains("USER_AUTHTOKEN"))
        // The Job table is emptied, possibly after logout returns, hence the wait.
        assertTrue(WorkerUi.until { jobRows() == 0 })

        // A call with an empty User gets the server's not-authenticated reason.
        val error = runCatching { AppHarness.await(BlueCrewApi.getUserStatus(User())) }.exceptionOrNull()
        assertEquals("ER_NOT_AUTHENTICATED", (error as NetworkException).reason)

        // the forgot-password screen that follows shows only its own controls
        WorkerUi.tap(R.id.bForgotPW)
        WorkerUi.await<ForgotPasswordController>()
        WorkerUi.until(1_000)
        assertEquals(1, container.childCount)
        // The screen's visible texts must be exactly these three, in this order.
        assertEquals(listOf("Email address", "Reset", "Back"), WorkerUi.texts())
    }
}
