/*
 * Shared driver for the job-page tests. It sets the device's time of day, signs a worker in on the
 * test server, and then finds, taps and reads views and dialogs of the single launched
 * MainActivity. start must run first, because the other helpers read activity or the server it
 * sets up. Conditions are awaited with AppHarness.idleUntil, while later advances the main looper
 * so delayed posts fire. Clocking results are read back from the server's timestamps records,
 * filtered to one user, job and shift.
 */
package com.teldaria.bluecrew.detail

import android.Manifest
import android.location.Location
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.bluelinelabs.conductor.Controller
import com.google.android.gms.location.LocationResult
import com.google.gson.JsonObject
import com.teldaria.bluecrew.AppHarness
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.PingResponseType
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.domain.services.LocationTracker
import com.teldaria.bluecrew.ui.MainActivity
import com.teldaria.bluecrew.ui.screens.detail.DetailController
import com.teldaria.bluecrew.ui.screens.schedule.ScheduleController
import com.teldaria.bluecrew.ui.screens.schedule.items.ScheduleRow
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StandInServer
import java.time.Duration
import java.util.SimpleTimeZone
import java.util.TimeZone

/** Wanda on her job page: the seed's job-1 runs 08:00-16:30 each day, so the test's clock reads 10:30 (the device's time zone). */
object DetailUi {
    lateinit var activity: MainActivity
    /**
     * The default fix location passed by fix(); other points count as away from the site in the
     * tests.
     */
    val SITE = 41.8794 to -87.6339

    fun morning() {
        // 37,800,000 ms is 10:30 and 86,400,000 ms is one day. Integer division by 900,000 ms
        // truncates the offset to a 15-minute step. Example: at 14:07 UTC, 37,800,000 − 50,820,000
        // = −13,020,000, which becomes −14 steps, or −3 h 30 min, so the local clock reads 10:37.
        val offset = (37_800_000L - System.currentTimeMillis() % 86_400_000L) / 900_000 * 900_000
        TimeZone.setDefault(SimpleTimeZone(offset.toInt(), "Morning"))
    }

    /** Signed in, her pings answered (a ping screen would come first), location allowed, the app open on the schedule. */
    fun start(own: StandInServer? = null) {
        morning()
        if (own == null) AppHarness.pointAtServer()
        AppHarness.logIn("worker@example.com", "pass1234")
        (own ?: AppHarness.server).pings().filter { it["userId"].asString == "wkr-1" }.forEach {
            BlueCrewApi.respondToPing(it["id"].asString, PingResponseType.POSITIVE, null, null, null, null, null).blockingAwait()
        }
        // Granting fine location up front keeps a permission prompt from covering the schedule.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        activity = AppHarness.launch()
        await<ScheduleController>()
    }

    /**
     * last() throws if the back stack is empty, so this is read only after launch.
     */
    val top: Controller get() = activity.router.backstack.last().controller()

    inline fun <reified T : Controller> await(): T {
        // Waits until a T is on top and its view is attached. The message names the controller
        // actually on top if the wait fails.
        assertTrue("${T::class.simpleName} expected, on top: ${top.javaClass.simpleName}", AppHarness.idleUntil { (top as? T)?.view?.isAttachedToWindow == true })
        return top as T
    }

    /** Taps the schedule row of that shift. */
    fun openShift(jobId: String, shift: Int): DetailController {
        // Schedule rows carry a ScheduleRow.ShiftRow tag; the row matches when both jobId and
        // shift agree.
        val row = { find { (it.tag as? ScheduleRow.ShiftRow)?.let { r -> r.jobId == jobId && r.shift == shift } == true } }
        assertTrue("no row for $jobId/$shift", AppHarness.idleUntil { row() != null })
        row()!!.performClick()
        return await()
    }

    /** The device's fix, as Play services hands it to the tracker's callback (the host's part). */
    fun fix(at: Pair<Double, Double> = SITE) = LocationTracker.onLocationResult(LocationResult.create(listOf(Location("fused").apply {
        // A 5-metre accuracy stamped with the current time, so the fix counts as fresh and
        // precise.
        latitude = at.first; longitude = at.second; accuracy = 5f; time = System.currentTimeMillis()
    })))

    /**
     * Idles 300 ms first, so the label has caught up with the latest state before it is read.
     */
    fun clockButton(): String { AppHarness.idleUntil(300); return activity.findViewById<TextView>(R.id.bClock)!!.text.toString() }

    /** Taps the clock button once the last clock's spinner is gone (it stops 600 ms after the answer). */
    fun tapClock() { later(700); tap(R.id.bClock) }

    /**
     * Only records for wkr-1 on job-1 count, whatever else the server holds.
     */
    fun stamps(shift: Int): List<JsonObject> = AppHarness.server.records("timestamps")
        .filter { it["userId"].asString == "wkr-1" && it["jobId"].asString == "job-1" && it["shift"].asInt == shift }

    fun awaitStamp(shift: Int, type: String) = assertTrue("no $type in ${stamps(shift)}", AppHarness.idleUntil { stamps(shift).any { it["type"].asString == type } })

    fun texts(): List<String> = AppHarness.screenTexts(activity.window.decorView)

    /**
     * Gives null once the latest dialog is cancelled or dismissed, or if it is not an AlertDialog.
     */
    fun dialog(): AlertDialog? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    fun dialogTexts(): List<String> = dialog()?.window?.decorView?.let { AppHarness.screenTexts(it) } ?: emptyList()

    fun awaitText(text: String, inDialog: Boolean = false) = assertTrue("'$text' not in ${if (inDialog) dialogTexts() else texts()}",
        AppHarness.idleUntil { (if (inDialog) dialogTexts() else texts()).any { text in it } })

    /** Lets delayed posts (Handler.postDelayed) run. */
    fun later(ms: Long) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); AppHarness.idleUntil(200) }

    fun find(root: View = activity.window.decorView, match: (View) -> Boolean): View? {
        // Depth-first, parent before children. Hidden views and their subtrees are skipped, and
        // the first match wins.
        if (root.isShown && match(root)) return root
        return (root as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), match) } }
    }

    fun tap(id: Int) { checkNotNull(find { it.id == id }) { "no view $id" }.performClick(); AppHarness.idleUntil(300) }

    /** Taps the shown text (a button or the row holding it). */
    fun tap(text: String) {
        val v = checkNotNull(find { (it as? TextView)?.text?.toString() == text }) { "no '$text' in ${texts()}" }
        // Walks up from the text to the first ancestor with a click listener. first throws
        // NoSuchElementException if there is none.
        generateSequence(v) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        AppHarness.idleUntil(300)
    }

    /**
     * Sets the text of the first shown EditText under root; the cast throws if there is none.
     */
    fun type(root: View, text: String) = (find(root) { it is EditText } as EditText).setText(text)
}
