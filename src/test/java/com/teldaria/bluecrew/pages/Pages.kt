package com.teldaria.bluecrew.pages

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.appcompat.app.AlertDialog
import com.bluelinelabs.conductor.Controller
import com.google.android.material.navigation.NavigationView
import com.teldaria.bluecrew.AppHarness
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ui.MainActivity
import com.teldaria.bluecrew.ui.screens.find.FindController
import com.teldaria.bluecrew.ui.screens.pipeline.PipelineController
import com.teldaria.bluecrew.ui.screens.schedule.ScheduleController
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** A signed-in worker at the schedule, and the drawer and dialogs as a person uses them. */
object Pages {
    /** lee has no pings waiting (a ping would take the screen first), so the start stays at the schedule. */
    fun start(email: String = "lee@example.com", password: String = "pass1234"): MainActivity {
        AppHarness.pointAtServer()
        AppHarness.logIn(email, password)
        val activity = AppHarness.launch()
        await(activity) { top(activity) is ScheduleController }
        return activity
    }

    /** Idles until [done]; on a timeout fails with what the screen shows. */
    fun await(activity: MainActivity, done: () -> Boolean) {
        if (!AppHarness.idleUntil(done = done))
            throw AssertionError("at ${top(activity)}: ${texts(activity.window.decorView)} dialog: ${texts(dialog()?.window?.decorView)}")
    }

    /** Lets the clock run (delayed posts, e.g. the spinner's 600 ms stop) until the screen's spinner is off. */
    fun settle(activity: MainActivity) = await(activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        top(activity)?.view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.isRefreshing != true
    }

    fun top(activity: MainActivity): Controller? = activity.router.backstack.lastOrNull()?.controller()

    inline fun <reified T : Controller> drawer(activity: MainActivity, itemId: Int): T {
        activity.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(itemId, 0)
        assertTrue(AppHarness.idleUntil { top(activity) is T })
        return top(activity) as T
    }

    /** Find jobs, then its "future openings" prompt at the end of the list. */
    fun openPipelines(activity: MainActivity) {
        val find = drawer<FindController>(activity, R.id.nav_browse)
        val list = find.view!!.findViewById<RecyclerView>(R.id.rvFindJobs)
        val prompt = { find.view?.findViewById<View>(R.id.bJobButton)?.takeIf { it.isShown } ?: find.view?.findViewById<View>(R.id.bPipelineJobs)?.takeIf { it.isShown } }
        await(activity) { list.scrollToPosition((list.adapter?.itemCount ?: 1) - 1); prompt() != null }
        prompt()!!.performClick()
        await(activity) { top(activity) is PipelineController }
    }

    fun dialog(): AlertDialog? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    fun texts(view: View?) = view?.let { AppHarness.screenTexts(it) } ?: emptyList()
}
