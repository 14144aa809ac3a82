package com.teldaria.bluecrew.manager

import android.app.Dialog
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.Controller
import com.teldaria.bluecrew.AppHarness
import com.teldaria.bluecrew.worker.WorkerUi
import com.teldaria.bluecrew.R
import com.google.android.material.navigation.NavigationView
import com.teldaria.bluecrew.ui.MainActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A signed-in manager at the app's start, and what a person sees and taps there. */
object Mgr {
    lateinit var activity: MainActivity

    fun start(email: String = "manager@example.com"): MainActivity {
        AppHarness.pointAtServer()
        AppHarness.logIn(email, "manage1234")
        activity = AppHarness.launch()
        settle()
        // the start's "Update available" prompt (remote config's current version is above this build's): Later
        if (dialog != null && find("Later") != null) tap("Later")
        return activity
    }

    /** The signed-in manager's app opened anew, by [link] or from the launcher. */
    fun open(link: String? = null) {
        activity = AppHarness.open(link)
        settle()
    }

    val top: Controller get() = activity.router.backstack.last().controller()

    /** Lets the main looper's clock run (layout frames, animations, snackbar timeouts) while background work goes on. */
    fun settle(ms: Long = 500) = waitFor(ms) { false }

    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) = WorkerUi.until(timeoutMs, done)

    /** The dialog on top, if one is showing. */
    val dialog: Dialog? get() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private val root: View get() = dialog?.window?.decorView ?: activity.window.decorView

    /** What the screen shows: the open dialog, or else the activity's window. */
    fun texts(): List<String> = AppHarness.screenTexts(root)

    fun views(root: View = this.root): Sequence<View> = sequence {
        yield(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(views(root.getChildAt(i)))
    }

    fun find(text: String, root: View = this.root): TextView? =
        views(root).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text?.toString() == text }

    /** Taps the shown text: a list entry of a dialog, or the nearest clickable view around it. */
    fun tap(text: String, root: View = this.root) {
        val view = find(text, root) ?: throw AssertionError("\"$text\" not shown in ${AppHarness.screenTexts(root)}")
        (view.parent as? AdapterView<*>)?.let { list ->
            val position = list.getPositionForView(view)
            list.performItemClick(view, position, list.getItemIdAtPosition(position))
        } ?: generateSequence<View>(view) { it.parent as? View }.first { it.isClickable }.performClick()
        settle(300)
    }

    /** A finger down and up on the shown text (for views that react to touches, like the bottom navigation). */
    fun touch(text: String) {
        val view = generateSequence<View>(find(text)) { it.parent as? View }.first { it.hasOnTouchListeners() }
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { view.dispatchTouchEvent(MotionEvent.obtain(t, t, it, 1f, 1f, 0)) }
        settle(500)
    }

    private fun View.hasOnTouchListeners() = shadowOf(this).onTouchListener != null

    /** Picks [itemId] in the screen's toolbar menu (refresh, today, confirm…). */
    fun menu(itemId: Int) {
        views(activity.window.decorView).filterIsInstance<Toolbar>().first { it.isShown && it.menu.findItem(itemId) != null }
            .menu.performIdentifierAction(itemId, 0)
        settle(300)
    }

    /** Scrolls the screen's list until a row holding all of [texts] is shown, and returns it. */
    fun scrollTo(vararg texts: String): View {
        val rv = views(activity.window.decorView).filterIsInstance<RecyclerView>().first { it.isShown }
        rv.scrollToPosition(0)
        settle(100)
        repeat(40) {
            rows(*texts).firstOrNull()?.let { return it }
            rv.scrollBy(0, rv.height / 2)
            settle(100)
        }
        throw AssertionError("no row with ${texts.toList()}")
    }

    /** What another user does meanwhile, straight at the server: [method] [path] with that user's token. */
    fun asUser(email: String, method: String, path: String, body: String = "{}"): Int =
        (java.net.URL(AppHarness.server.baseUrl() + path).openConnection() as java.net.HttpURLConnection).run {
            requestMethod = method
            doOutput = true
            setRequestProperty("Authorization", "Bearer " + AppHarness.server.issueToken(email))
            setRequestProperty("Content-Type", "application/json")
            outputStream.use { it.write(body.toByteArray()) }
            responseCode
        }

    /** Opens the speed dial of bulk actions (shown while workers are selected). */
    fun openBulkMenu() {
        activity.findViewById<View>(R.id.fabSpeedDial).findViewById<View>(R.id.fab).performClick()
        settle(300)
    }

    val bulkMenuShown get() = activity.findViewById<View>(R.id.fabSpeedDial).isShown

    /** Picks [itemId] in the manager's drawer. */
    fun drawer(itemId: Int) {
        activity.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(itemId, 0)
        settle(500)
    }

    /** The shown rows of the screen's list whose texts hold all of [texts]. */
    fun rows(vararg texts: String): List<View> =
        views(activity.window.decorView).filterIsInstance<RecyclerView>().filter { it.isShown }.flatMap { rv ->
            (0 until rv.childCount).map { rv.getChildAt(it) }.filter { AppHarness.screenTexts(it).containsAll(texts.toList()) }
        }.toList()
}
