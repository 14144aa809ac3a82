/*
 * Starts MainActivity with the extras that a notification tap carries and checks which screen they
 * open. Before each test the harness is pointed at its server and a test user is logged in. The
 * detail test puts the extras in the launching intent. The clock-help test first waits for the
 * schedule and its ping fetch, then delivers the extras through newIntent to the running activity.
 * Every activity built by open is recorded so that close can tear it down.
 */
package com.teldaria.bluecrew.push

import android.content.Intent
import com.teldaria.bluecrew.AppHarness
import com.teldaria.bluecrew.AppHarness.server
import com.teldaria.bluecrew.ui.MainActivity
import com.teldaria.bluecrew.ui.screens.detail.DetailController
import com.teldaria.bluecrew.ui.screens.schedule.ScheduleController
import io.intercom.android.sdk.Intercom
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/** The extras a notification tap brings open their screens once the schedule shows. */
@RunWith(RobolectricTestRunner::class)
class NotificationTapTest {
    /**
     * Filled by open in build order; close walks it after each test.
     */
    private val opened = mutableListOf<ActivityController<MainActivity>>()

    @Before
    fun logIn() {
        AppHarness.pointAtServer()
        AppHarness.logIn("lee@example.com", "pass1234")
    }

    /** Closes the app again, so its schedule stops listening to the prefs. */
    @After
    fun close() = opened.forEach { it.pause().stop().destroy() }

    /**
     * An explicit MainActivity intent with the given extras applied to it.
     */
    private fun tap(extras: Intent.() -> Unit) = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).apply(extras)

    /**
     * setup moves the built activity through create, start and resume until it is visible, so its
     * router already holds controllers.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(MainActivity::class.java, intent).also { opened.add(it) }.setup()

    /**
     * The top controller of the Conductor back stack, or null when the stack is empty.
     */
    private fun top(activity: MainActivity) = activity.router.backstack.lastOrNull()?.controller()

    @Test
    fun jobIdAndShiftOpenTheDetail() {
        // The test expects the job id to reach the detail controller's arguments under
        // BUNDLE_JOB_ID.
        val activity = open(tap { putExtra("SAVED_DETAIL_JOB_ID", "job-3"); putExtra("SAVED_DETAIL_SHIFT", 1) }).get()
        assertTrue(AppHarness.idleUntil { top(activity) is DetailController })
        assertEquals("job-3", top(activity)!!.args.getString("BUNDLE_JOB_ID"))
    }

    @Test
    fun clockHelpFlagOpensSupportInTheRunningApp() {
        // Counting first makes the wait relative: only a getPings request made after this point
        // ends it.
        val fetches = server.requests().count { it == "GET user/getPings" }
        val app = open(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        // the schedule shows and its refresh has ended with the ping check
        assertTrue(AppHarness.idleUntil { top(app.get()) is ScheduleController && server.requests().count { it == "GET user/getPings" } > fetches })
        // The condition is never true, so this only lets queued work run for the given limit
        // before the new intent arrives.
        AppHarness.idleUntil(500) { false }

        // newIntent delivers to the activity already running instead of building a second one.
        app.newIntent(tap { putExtra("SAVED_CLOCK_HELP", true) })
        assertTrue(AppHarness.idleUntil { Intercom.client().composerMessage != null })
        assertEquals("The app couldn't clock me in/out for my shift\n", Intercom.client().composerMessage)
    }
}
