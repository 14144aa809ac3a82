/*
 * Covers question 0 of sign-up, the create-account form, and the terms page opened from it. Each
 * test drives the form through SignupUi and checks the harness server's stored users and requests.
 * The tests cover: an account being created and question 1 following; the form's error texts; a
 * failed sign-up storing no user; the agreement link keeping the typed values; and a returning
 * user whose question cannot be fetched. That last test stops the server and restarts it in
 * finally, so the server runs again even when an assertion fails.
 */
package com.teldaria.bluecrew.signup

import android.view.View
import android.webkit.WebView
import com.teldaria.bluecrew.AppHarness
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.domain.SessionManager
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.pages.Pages
import com.teldaria.bluecrew.ui.screens.login2.Login2Controller
import com.teldaria.bluecrew.ui.screens.signup.SignupController
import com.teldaria.bluecrew.ui.screens.tos.TosController
import io.intercom.android.sdk.Intercom
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Create account (question 0) and the terms page opened from it. */
@RunWith(RobolectricTestRunner::class)
class SignupAccountTest {
    @Test
    fun aNewUserCreatesAnAccountWithASourceFromTheServer() {
        val ui = SignupUi()
        ui.createAccount("nina@example.com", source = "Job board")
        ui.at(1)
        val user = ui.server.user("nina@example.com")
        // The source is picked by its label, but the server stores its own value for it; the
        // password is sent as typed.
        assertEquals(listOf("Nina", "New", "secret99", "BOARD"), listOf("firstName", "lastName", "password", "source").map { user.get(it).asString })
        assertEquals("nina@example.com", SessionManager.currentUser?.email)
    }

    @Test
    fun anEmailWhoseDomainHasDigitsIsAccepted() {
        val ui = SignupUi()
        ui.createAccount("dee@mail2.example.com")
        // Reaching question 1 is the whole check: the digits in the domain did not fail the email
        // validation.
        ui.at(1)
    }

    @Test
    fun aReturningUserWhoseQuestionCannotBeFetchedIsToldAndCanLeave() {
        val ui = SignupUi()
        ui.createAccount("back@example.com")
        ui.at(1)
        // Signed in but still in sign-up, the person comes back to the landing, and the server can't be reached.
        AppHarness.logIn("back@example.com", "secret99")
        // The server is stopped only after logging in, so it is the question fetch that fails.
        ui.server.stop()
        try {
            val activity = AppHarness.open()
            AppHarness.idleUntil { activity.router.backstack.lastOrNull()?.controller() is Login2Controller }
            activity.router.backstack.last().controller().view!!.findViewById<View>(R.id.bSignUp2).performClick()
            // The failure is reported by opening the support composer with an error text.
            assertTrue(AppHarness.idleUntil { Intercom.client().composerMessage?.startsWith("Something went wrong") == true })
            activity.onBackPressed()
            // Back from there asks to confirm leaving, since the sign-up is not finished.
            assertTrue(AppHarness.idleUntil { Pages.texts(Pages.dialog()?.window?.decorView).contains("Leave signup? Your progress will be lost.") })
        } finally {
            ui.server.restart()
        }
    }

    @Test
    fun mistakesInTheFormShowTheirMessages() {
        val ui = SignupUi()
        // Continue on the empty form reports the first missing field.
        ui.click(R.id.bContinue)
        assertEquals("Please fill in this field", ui.error())
        ui.createAccount("short@example.com", password = "abc")
        assertEquals("Password must be at least 6 characters", ui.error())
        ui.createAccount("worker@example.com")
        ui.await { ui.error() == "This email is already registered" }
        // A sign-up request did reach the server, yet no user was stored for the short-password
        // address, and the page stays on question 0.
        assertTrue(ui.server.requests().contains("POST noauth/signup") && ui.server.user("short@example.com") == null && ui.questionId == 0)
    }

    @Test
    fun theAgreementLinkOpensTheTermsAndKeepsTheForm() {
        val ui = SignupUi()
        ui.type(R.id.inputFirstName, "Tess")
        ui.type(R.id.inputPassword, "tess-pass1")
        ui.click(R.id.tvAgreement)
        ui.await { ui.top() is TosController }
        // The terms page loads the address BlueCrewApi holds, read from the WebView shadow.
        assertEquals(BlueCrewApi.termsUrl, shadowOf(ui.top()!!.view!!.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        ui.activity.onBackPressed()
        // The wait covers both the controller and its re-created page view, since the form is
        // rebuilt after Back.
        ui.await { ui.top() is SignupController && ui.page()?.findViewById<View>(R.id.inputFirstName) != null }
        // Both typed values come back in the rebuilt form.
        assertTrue(AppHarness.screenTexts(ui.page()!!).containsAll(listOf("Tess", "tess-pass1")))
        // The password comes back from memory and is never written to the preferences.
        assertTrue(prefs.all.values.none { it.toString().contains("tess-pass1") })
    }
}
