/*
 * Checks input mistakes on the login sheet and the forgot-password screen. Mistakes caught on the
 * phone (empty fields, an email with no @) show their text without a login request, while a domain
 * with digits passes local checks and is rejected by the server. Login requests are counted before
 * and after each case to tell the two apart. A reset request sends the email lowercased while the
 * message keeps what was typed.
 */
package com.teldaria.bluecrew.login

import com.teldaria.bluecrew.AppHarness.server
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ui.base.widgets.TextInput
import com.teldaria.bluecrew.ui.screens.login2.ForgotPasswordController
import com.teldaria.bluecrew.ui.screens.login2.Login2Controller
import com.teldaria.bluecrew.worker.WorkerUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Harmless mistakes on the login sheet (each gives the screen's own text), and forgot password. */
@RunWith(RobolectricTestRunner::class)
class LoginMistakesTest {
    /**
     * Login requests already made once the sheet is open.
     */
    private var logins = 0

    @Before
    fun open() {
        openTheLoginSheet()
        logins = loginRequests()
    }

    /**
     * Counts only login posts, so other requests such as sync do not move it.
     */
    private fun loginRequests() = server.requests().count { it == "POST noauth/user/login" }

    private fun logIn(email: String, password: String) {
        WorkerUi.type(R.id.inputEmail, email)
        // Focus goes to the password's inner EditText before typing, as a user tapping the field
        // would.
        WorkerUi.activity.findViewById<TextInput>(R.id.inputPassword).editText!!.requestFocus()
        WorkerUi.type(R.id.inputPassword, password)
        WorkerUi.tap(R.id.bLogin)
    }

    @Test
    fun emptyFieldsAskToFillThemIn() {
        logIn("", "")
        WorkerUi.awaitText("Please fill in this field")
        logIn("worker@example.com", "")
        WorkerUi.awaitText("Please fill in this field")
        // The count is unchanged, so neither empty-field case reached the server.
        assertEquals(logins, loginRequests())
    }

    @Test
    fun anEmailWithoutAtIsNotValid() {
        logIn("worker.example.com", "pass1234")
        WorkerUi.awaitText("Please enter a valid email")
        assertEquals(logins, loginRequests())
    }

    @Test
    fun aDomainWithDigitsIsAValidEmail() {
        logIn("worker@example2.com", "pass1234")
        WorkerUi.awaitText("Incorrect username or password")
        // Exactly one more login request: the email passed the local check and the server rejected
        // the login.
        assertEquals(logins + 1, loginRequests())
    }

    @Test
    fun aWrongPasswordGivesTheInvalidLoginText() {
        logIn("worker@example.com", "wrong-pass")
        WorkerUi.awaitText("Incorrect username or password")
        assertTrue(WorkerUi.top is Login2Controller)
    }

    @Test
    fun forgotPasswordSendsTheLowercasedEmail() {
        WorkerUi.tap(R.id.bForgotPW)
        WorkerUi.await<ForgotPasswordController>()
        // Tapping Reset with an empty email gives the failure text before any email is typed.
        WorkerUi.tap(R.id.bResetPassword)
        WorkerUi.awaitText("Could not send the reset email")
        WorkerUi.type(R.id.inputEmail, "Worker@Example.com")
        WorkerUi.tap(R.id.bResetPassword)
        // The message shows the email as typed, while the server's record holds it lowercased.
        WorkerUi.awaitText("A reset link was sent to Worker@Example.com")
        assertEquals("worker@example.com", server.records("passwordResets").single().get("username").asString)
    }
}
