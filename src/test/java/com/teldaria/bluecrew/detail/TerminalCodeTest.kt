/*
 * Checks clocking in on a terminal job: the app asks for a verification code in a dialog, keeps
 * Send disabled until the code has 4 digits, reports a wrong code and sends the right one with the
 * stamp. It builds its own StandInServer from the seed file, with the first company given terminal
 * code 4321 and an expiry ten minutes ahead and job-2 given days [0] and an 08:00 start, then
 * points the app's custom environment at that server before starting the screen. The code is typed
 * by finding the dialog's first EditText.
 */
package com.teldaria.bluecrew.detail

import android.content.DialogInterface
import android.widget.EditText
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.teldaria.bluecrew.AppHarness
import com.teldaria.bluecrew.data.enums.DeploymentEnvironment
import com.teldaria.bluecrew.detail.DetailUi.clockButton
import com.teldaria.bluecrew.detail.DetailUi.tapClock
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.chat.putPrefs
import com.teldaria.bluecrew.detail.DetailUi.awaitText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StandInServer
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/** Clocking on a terminal job: the code typed from the terminal (4 digits; 3 keep Send off), a wrong code asks again. */
@RunWith(RobolectricTestRunner::class)
class TerminalCodeTest {

    /** The seed with the terminal job (job-2) on today and its company's terminal showing 4321. */
    private fun serverWithTerminalToday(): StandInServer {
        DetailUi.morning()
        val seed = Gson().fromJson(File("stubs/server/seed.json").readText(), JsonObject::class.java)
        // Only the first company in the seed gets the code; job-2 must belong to it for the
        // terminal path to show.
        seed.getAsJsonArray("companies")[0].asJsonObject.apply {
            addProperty("terminalCode", 4321)
            // 600_000 ms is ten minutes after now, written with a numeric zone offset such as
            // +0000 from the Z pattern.
            addProperty("terminalExpires", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(Date(System.currentTimeMillis() + 600_000)))
        }
        // first throws NoSuchElementException if the seed has no job-2.
        seed.getAsJsonArray("jobs").map { it.asJsonObject }.first { it["jobId"].asString == "job-2" }.apply {
            add("days", JsonArray().apply { add(0) })
            addProperty("start", "08:00")
        }
        // Written to a temp file, removed when the JVM exits, because the server starts from a
        // file path.
        val file = File.createTempFile("seed", ".json").apply { writeText(seed.toString()); deleteOnExit() }
        return StandInServer.start(file.path)
    }

    /**
     * Searches the shown dialog's decor view for the first EditText; the !! fails the test if no
     * dialog or window is present.
     */
    private fun type(code: String) = (DetailUi.find(DetailUi.dialog()!!.window!!.decorView) { it is EditText } as EditText).setText(code)

    @Test
    fun theTerminalCodeIsAskedForAndChecked() {
        val server = serverWithTerminalToday()
        // Both the custom tier URL and the saved CUSTOM choice are set, so the app talks to this
        // server and not the harness's default one.
        DeploymentEnvironment.customTier = server.baseUrl()
        prefs.putPrefs("SAVED_ENVIRONMENT" to DeploymentEnvironment.CUSTOM)
        DetailUi.start(server)
        DetailUi.openShift("job-2", 0)
        awaitText("Hold your phone near the terminal to clock in.")
        DetailUi.fix(41.8668 to -87.6393)
        assertTrue(AppHarness.idleUntil { clockButton() == "Clock in" })
        tapClock()
        awaitText("Enter the verification code", inDialog = true)
        // Looked up on every call, so it always reads the button of the dialog currently shown.
        val send = { DetailUi.dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE) }
        // Three digits leave Send disabled; four enable it whatever the digits are.
        type("123")
        assertFalse(send().isEnabled)
        type("1111")
        assertTrue(send().isEnabled)
        send().performClick()
        // The wrong code is rejected in the dialog, which stays open for another try.
        awaitText("The verification code is invalid.", inDialog = true)
        type("4321")
        send().performClick()
        // Waits until the server has recorded a stamp for job-2 before reading it, since the send
        // is asynchronous.
        assertTrue(AppHarness.idleUntil { server.records("timestamps").any { it["jobId"].asString == "job-2" } })
        val stamp = server.records("timestamps").single { it["jobId"].asString == "job-2" }
        assertEquals("SHIFT_START", stamp["type"].asString)
        // The code typed is sent as a number in the stamp's verificationCode.
        assertEquals(4321, stamp["verificationCode"].asInt)
        awaitText("Clocked in")
    }
}
