/*
 * Shared helpers that drive the app as a worker under Robolectric. The launched MainActivity is
 * held in one field that tests set and every lookup reads. The top Conductor controller is read
 * from that activity's router. Every wait goes through until, which advances the main looper in 20
 * ms steps and sleeps between them so background work can complete. Taps, text checks and dialog
 * reads walk the live view tree of the activity window or of the latest dialog.
 */
package com.teldaria.bluecrew.worker

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bluelinelabs.conductor.Controller
import com.teldaria.bluecrew.AppHarness
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ui.screens.find.FindController
import com.teldaria.bluecrew.ui.screens.recommended.RecommendedController
import com.teldaria.bluecrew.ui.screens.schedule.ScheduleController
import com.teldaria.bluecrew.data.models.User
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.domain.SessionManager
import com.teldaria.bluecrew.ui.MainActivity
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** A worker using the app: the top screen, what it shows, taps on what it shows, its dialogs. */
object WorkerUi {
    /**
     * This must be set, through start, openJob or directly by a test, before any helper runs;
     * lateinit throws otherwise.
     */
    lateinit var activity: MainActivity

    /** As AppHarness.logIn, without blocking the main thread that login's observeOnMainThread needs. */
    fun logIn(email: String): User {
        AppHarness.pointAtServer()
        var user: User? = null
        var error: Throwable? = null
        // The result and error are only delivered while the looper is turned, which the until
        // below does.
        BlueCrewApi.login(email, "pass1234").subscribe({ user = it }, { error = it })
        until { user != null || error != null }
        // A login error is rethrown. If neither callback fires in time, user!! fails instead.
        error?.let { throw it }
        // Storing the user as the session makes the next launch start logged in.
        SessionManager.updateUser(newUser = user!!)
        return user!!
    }

    fun start(email: String): MainActivity {
        logIn(email)
        activity = AppHarness.launch()
        return activity
    }

    /**
     * last() throws if the backstack is empty.
     */
    val top: Controller get() = activity.router.backstack.last().controller()

    inline fun <reified T : Controller> await(): T {
        // Requires the controller's view to be attached, not just the controller pushed, so its
        // views can be found straight after.
        assertTrue("${T::class.simpleName} expected, on top: ${top.javaClass.simpleName}", until { (top as? T)?.view?.isAttachedToWindow == true })
        return top as T
    }

    fun texts(): List<String> = AppHarness.screenTexts(activity.window.decorView)

    /**
     * Matches substrings, so any shown text that contains text counts.
     */
    fun awaitText(text: String, inDialog: Boolean = false) = assertTrue("'$text' not in ${if (inDialog) dialogTexts() else texts()}",
        until { (if (inDialog) dialogTexts() else texts()).any { text in it } })

    /** Runs the main looper, its clock moving on (frames, animations, delayed posts), while background work goes on, until [done]. */
    fun until(timeoutMs: Long = 10_000, done: () -> Boolean = { false }): Boolean {
        // The deadline is wall-clock time, while the looper's clock moves 20 ms per round.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return true
            Thread.sleep(10)
        }
        // The condition is checked one last time after the deadline.
        return done()
    }

    /**
     * Depth-first, checking the root before its children. Only shown views can match, so nothing
     * under a hidden view is returned.
     */
    fun find(root: View = activity.window.decorView, match: (View) -> Boolean): View? {
        if (root.isShown && match(root)) return root
        return (root as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), match) } }
    }

    /** Taps the shown text, or the row that holds it. */
    fun tap(text: String, root: View = activity.window.decorView) {
        // Needs the whole text to be equal, unlike awaitText's substring check.
        val v = find(root) { (it as? TextView)?.text?.toString() == text }
        checkNotNull(v) { "no '$text' in ${AppHarness.screenTexts(root)}" }
        // Climbs from the text to the first view with a click listener, which is usually the row.
        // It throws if no ancestor has one.
        generateSequence(v) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        until(300)
    }

    fun tap(id: Int) { checkNotNull(activity.findViewById<View>(id)) { "no view $id" }.performClick(); until(300) }

    /**
     * find checks the root first, so inputId may name the EditText itself or a container holding
     * it.
     */
    fun type(inputId: Int, text: String) {
        (find(activity.findViewById(inputId)!!) { it is EditText } as EditText).setText(text)
    }

    /**
     * Returns the latest dialog only while it is still showing.
     */
    fun dialog(): AlertDialog? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    fun dialogTexts(): List<String> = dialog()?.window?.decorView?.let { AppHarness.screenTexts(it) } ?: emptyList()

    /** The swipe down of a list: the refresh layout's listener, as the gesture would call it. */
    fun pullToRefresh() {
        val layout = find { it is SwipeRefreshLayout } as SwipeRefreshLayout
        // The private listener is read by reflection and called directly, in place of a real swipe
        // gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(layout)
        (listener as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    fun scrollToEnd(list: RecyclerView = activity.findViewById(R.id.recyclerView)!!) {
        // Scrolls to the last adapter position, then gives it 300 ms of looper time to bind.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        until(300)
    }

    /** Scrolls through [list] until [shown] holds. */
    fun scrollUntil(list: RecyclerView, shown: () -> Boolean) = assertTrue("not in ${texts()}",
        until { shown() || (0 until list.adapter!!.itemCount).any { list.scrollToPosition(it); until(30); shown() } })

    /** The texts of each item of a list, scrolling through it. */
    fun itemTexts(list: RecyclerView = activity.findViewById(R.id.recyclerView)!!): List<List<String>> =
        (0 until list.adapter!!.itemCount).map { i ->
            list.scrollToPosition(i)
            // scrollToPosition binds on a later layout pass, so each position is awaited until its
            // holder exists.
            until { list.findViewHolderForAdapterPosition(i) != null }
            AppHarness.screenTexts(list.findViewHolderForAdapterPosition(i)!!.itemView)
        }

    /** From the schedule's "N jobs available" row to the job's page. */
    fun openJob(title: String) {
        // Relaunching makes the schedule load the current server state, including bookings made
        // through the API.
        activity = AppHarness.launch()
        await<ScheduleController>()
        // The jobs-available button is an item of the schedule list and may start off screen.
        scrollUntil(activity.findViewById(R.id.recyclerView)!!) { activity.findViewById<View>(R.id.bFindJobs) != null }
        tap(R.id.bFindJobs)
        await<FindController>()
        scrollUntil(activity.findViewById(R.id.rvFindJobs)!!) { title in texts() }
        tap(title)
        await<RecommendedController>()
        awaitText(title)
    }
}
