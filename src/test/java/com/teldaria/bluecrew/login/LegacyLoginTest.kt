/*
 * Checks the older login screen reached through the login sheet's "Sign up": a worker logs in to
 * the schedule, a wrong password shows its text, and signing up either leaves a lead for a zip
 * code out of area or goes on to the signup screen. Two shared helpers reach the sheet and this
 * screen from a fresh launch, and other login tests use them too. Each test logs out afterwards.
 */
package com.teldaria.bluecrew.login

import com.teldaria.bluecrew.AppHarness
import com.teldaria.bluecrew.AppHarness.server
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ui.screens.login.LoginController
import com.teldaria.bluecrew.ui.screens.login2.Login2Controller
import com.teldaria.bluecrew.ui.screens.schedule.ScheduleController
import com.teldaria.bluecrew.worker.WorkerUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.teldaria.bluecrew.ui.screens.signup.SignupController
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The older login screen (the login sheet's "Sign up"), its login and its out-of-area lead capture. */
@RunWith(RobolectricTestRunner::class)
class LegacyLoginTest {
    @After
    fun logOut() = AppHarness.logOut()

    @Before
    fun open() = openTheOlderLoginScreen()

    @Test
    fun workerLogsInToTheSchedule() {
        // A mixed-case email still logs in.
        WorkerUi.type(R.id.inputEmail, "Lee@Example.com")
        WorkerUi.type(R.id.inputPassword, "pass1234")
        WorkerUi.tap(R.id.bLogin)
        WorkerUi.await<ScheduleController>()
        // The pipeline request for wkr-3 comes late in the sync after login, so waiting for it
        // lets that sync run.
        assertTrue(WorkerUi.until { server.requests().contains("POST user/wkr-3/pipeline") })
    }

    @Test
    fun aWrongPasswordIsFlagged() {
        WorkerUi.type(R.id.inputEmail, "lee@example.com")
        WorkerUi.type(R.id.inputPassword, "nope1234")
        WorkerUi.tap(R.id.bLogin)
        WorkerUi.awaitText("Incorrect password")
        // After a wrong password the login screen stays on top.
        assertTrue(WorkerUi.top is LoginController)
    }

    @Test
    fun outOfAreaSignupLeavesALead() {
        // The first tap on bSignup shows the signup fields; the second submits them.
        WorkerUi.tap(R.id.bSignup)
        WorkerUi.type(R.id.inputEmail, "dana@example.com")
        WorkerUi.type(R.id.inputPassword, "secret99")
        WorkerUi.type(R.id.inputPhone, "(415) 555-0142")
        WorkerUi.type(R.id.inputZipcode, "94110")
        WorkerUi.tap(R.id.bSignup)
        WorkerUi.awaitText("Not in your area yet", inDialog = true)
        val lead = server.records("leads").single()
        // The formatted phone reaches the server as digits only, with email and zip code
        // unchanged.
        assertEquals(listOf("dana@example.com", "4155550142", "94110"), listOf("username", "phone", "zipcode").map { lead.get(it).asString })
    }

    @Test
    fun anInAreaSignupGoesOnToTheSignupScreen() {
        WorkerUi.tap(R.id.bSignup)
        WorkerUi.type(R.id.inputEmail, "dana@example.com")
        WorkerUi.type(R.id.inputPassword, "secret99")
        WorkerUi.type(R.id.inputPhone, "(312) 555-0142")
        // Differs from the out-of-area case only in phone and zip code; this pair leads on to
        // signup instead of a lead.
        WorkerUi.type(R.id.inputZipcode, "60601")
        WorkerUi.tap(R.id.bSignup)
        WorkerUi.await<SignupController>()
    }
}

/** From a fresh install's landing: "Log in", then its "Sign up" leads to the older login screen. */
internal fun openTheOlderLoginScreen() {
    // Needs the sheet open first, because its bSignup is what opens the older screen.
    openTheLoginSheet()
    WorkerUi.tap(R.id.bSignup)
    WorkerUi.await<LoginController>()
}

/** A fresh install's login landing with its "Log in" sheet open. */
internal fun openTheLoginSheet() {
    // The server is set before launch, so the app's first requests go to it.
    AppHarness.pointAtServer()
    WorkerUi.activity = AppHarness.launch()
    WorkerUi.await<Login2Controller>()
    // Tapping bLogin2 opens the "Log in" sheet over the landing.
    WorkerUi.tap(R.id.bLogin2)
}
