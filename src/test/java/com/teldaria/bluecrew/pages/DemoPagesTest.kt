/*
 * Runs the app as the seeded demo user without signing in at the server. startDemo points the app
 * at the test server, stores the seeder's user in the session, seeds the local database, launches
 * and waits for the schedule. One test opens crew chat and expects the demo alert with no chat
 * request sent. The other accepts the first future opening and expects it gone from the pager and
 * the local store, with no decision recorded on the server.
 */
package com.teldaria.bluecrew.pages

import android.os.Looper
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.navigation.NavigationView
import com.teldaria.bluecrew.AppHarness
import com.teldaria.bluecrew.AppHarness.server
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.domain.DatabaseHelper
import com.teldaria.bluecrew.domain.SessionManager
import com.teldaria.bluecrew.ui.MainActivity
import com.teldaria.bluecrew.ui.base.demo.DemoDataSeeder
import com.teldaria.bluecrew.ui.screens.schedule.ScheduleController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The demo account (as "Demo" on the login screen starts it): chat is refused, openings are answered on the device only. */
@RunWith(RobolectricTestRunner::class)
class DemoPagesTest {

    private fun startDemo(): MainActivity {
        AppHarness.pointAtServer()
        // Both steps come before the launch, so the activity starts with the demo user and its
        // data already in place.
        DemoDataSeeder().run { SessionManager.updateUser(newUser = user); seedDatabase() }
        val activity = AppHarness.launch()
        Pages.await(activity) { Pages.top(activity) is ScheduleController }
        return activity
    }

    @Test
    fun demoCrewChatShowsTheDemoAlert() {
        val activity = startDemo()
        activity.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.nav_crewchat, 0)
        Pages.await(activity) { Pages.texts(Pages.dialog()?.window?.decorView).contains("Chat is disabled in demo mode.") }
        assertTrue(server.requests().none { it.startsWith("GET chat/") })
    }

    @Test
    fun demoOpeningIsAcceptedOnTheDeviceOnly() {
        val activity = startDemo()
        Pages.openPipelines(activity)
        // The 0 fallback keeps the check false while there is no controller, view or pager yet.
        Pages.await(activity) { Pages.top(activity)?.view?.findViewById<ViewPager>(R.id.viewPager)?.childCount ?: 0 > 0 }
        // Closes the explainer dialog that the openings screen may show on a first visit, so it
        // does not block the tap below.
        Pages.dialog()?.dismiss()
        val pager = Pages.top(activity)!!.view!!.findViewById<ViewPager>(R.id.viewPager)
        val shown = pager.adapter!!.count
        pager.getChildAt(0).findViewById<View>(R.id.bAccept).performClick()
        // Each check moves the main looper's clock 100 ms, so delayed posts run and the pager can
        // drop the accepted page.
        Pages.await(activity) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); pager.adapter!!.count == shown - 1 }
        assertEquals(shown - 1, DatabaseHelper.database.pipelineStore().observePipelines().blockingFirst().size)
        // Accepting in demo mode must leave the server with no decisions.
        assertTrue(server.records("pipelineDecisions").isEmpty())
    }
}
