/*
 * Drives a signed-in manager from the schedule into terminal mode through the drawer. It then
 * checks the terminal code the server holds for company 1, the countdown arc, the roster rows, the
 * web page for people not on the roster, and the password prompt that guards leaving. The private
 * leaveWith presses back, fills the prompt's first EditText and taps OK. The test calls it first
 * with a wrong password, which must keep the terminal on top, then with the password Mgr.start
 * signed in with.
 */
package com.teldaria.bluecrew.manager

import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import com.teldaria.bluecrew.AppHarness.server
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.domain.SessionManager
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.ui.base.widgets.ArcProgress
import com.teldaria.bluecrew.ui.screens.mgrschedule.MgrScheduleController
import com.teldaria.bluecrew.ui.screens.mgrterminal.MgrTerminalController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Terminal mode shows the server's code with its countdown and today's roster; leaving it takes the password. */
@RunWith(RobolectricTestRunner::class)
class MgrTerminalTest {

    /**
     * Back does not leave terminal mode directly; it raises the password prompt, which the settle
     * gives time to appear before its text is checked.
     */
    private fun leaveWith(password: String) {
        Mgr.activity.onBackPressed()
        Mgr.settle(300)
        assertTrue("Enter your password" in Mgr.texts())
        Mgr.views().filterIsInstance<EditText>().first().setText(password)
        Mgr.tap("OK")
    }

    @Test
    fun terminalShowsCodeCountdownAndRosterAndIsLeftWithThePassword() {
        Mgr.start()
        assertTrue(Mgr.waitFor { Mgr.rows("Warehouse Associate").isNotEmpty() })
        Mgr.drawer(R.id.nav_mgr_terminal)
        Mgr.tap("Enable")
        // Waiting for the getTerminalCode request as well as the controller makes sure the code
        // was fetched before it is looked for on screen.
        assertTrue(Mgr.waitFor { Mgr.top is MgrTerminalController && "GET company/getTerminalCode" in server.requests() })

        // The code is read from the server's own company record and turned into a string, so it
        // can be matched against the shown texts.
        val code = server.company(1)["terminalCode"].asInt.toString()
        assertTrue(Mgr.waitFor { code in Mgr.texts() })
        // Only bounds are checked, since the countdown keeps moving while the test waits: 0 or
        // anything above 600 fails.
        assertTrue(Mgr.activity.findViewById<ArcProgress>(R.id.progressCountdown)!!.progress in 1..600)
        assertTrue(Mgr.rows("Wanda Worker", "Not clocked in").isNotEmpty() && Mgr.rows("Sam Shift", "Not clocked in").isNotEmpty())

        // "Not on roster" opens the manager page on the server with the manager's token; back closes it
        Mgr.activity.findViewById<Button>(R.id.bNotOnRoster)!!.performClick()
        assertEquals("${server.baseUrl()}manager.html?authToken=${SessionManager.currentUser!!.authToken}",
            shadowOf(Mgr.activity.findViewById<WebView>(R.id.webView)!!).lastLoadedUrl)
        // Back first closes the web page, so the next back in leaveWith reaches the password
        // prompt.
        Mgr.activity.onBackPressed()
        Mgr.settle(300)

        leaveWith("wrong")
        assertTrue(Mgr.waitFor { "Incorrect password" in Mgr.texts() })
        assertTrue(Mgr.top is MgrTerminalController)

        leaveWith("manage1234")
        assertTrue(Mgr.waitFor { Mgr.top is MgrScheduleController })
        // Leaving with the right password must also drop the saved terminal flag from prefs.
        assertFalse(prefs.contains("SAVED_TERMINAL"))
    }
}
