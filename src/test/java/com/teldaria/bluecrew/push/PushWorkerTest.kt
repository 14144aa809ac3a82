/*
 * Hands pushes and token changes to FcmPushReceiver the way Firebase's host would, then checks
 * what they leave behind. The results checked are a saved ping and its fetch, a posted
 * notification with its tap, or tokens recorded by the harness server. host builds the service
 * with Robolectric, runs the call on its own thread and waits for that thread to end before the
 * test goes on. push wraps a data bundle into a RemoteMessage for it. The receiver's static
 * pendingMessages is cleared before each test, so nothing queued by another test carries over. Any
 * activities opened are torn down in close.
 */
package com.teldaria.bluecrew.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import androidx.core.os.bundleOf
import com.google.firebase.messaging.RemoteMessage
import com.teldaria.bluecrew.AppHarness
import com.teldaria.bluecrew.AppHarness.server
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.services.FcmPushReceiver
import com.teldaria.bluecrew.ui.MainActivity
import com.teldaria.bluecrew.ui.screens.confirm.ConfirmController
import com.teldaria.bluecrew.ui.screens.find.FindController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Pushes for a worker (SCHEDULE, message, token) and the tap on the "JobNotification" notification, as Firebase's host hands them over. */
@RunWith(RobolectricTestRunner::class)
class PushWorkerTest {
    /**
     * Every activity built by open, for close to tear down after the test.
     */
    private val opened = mutableListOf<ActivityController<MainActivity>>()

    @Before
    fun pointAtServer() {
        AppHarness.pointAtServer()
        // as when the app was last opened
        FcmPushReceiver.pendingMessages.clear()
    }

    /** Closes the app again, so its schedule stops listening to the prefs. */
    @After
    fun close() = opened.forEach { it.pause().stop().destroy() }

    /**
     * Unlike a bare build, this returns the activity itself after setup, ready for its router to
     * be read.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(MainActivity::class.java, intent).also { opened.add(it) }.setup().get()

    /** As Firebase's host hands things over: to the built service, on a thread of its own. */
    private fun host(call: FcmPushReceiver.() -> Unit) {
        val service = Robolectric.setupService(FcmPushReceiver::class.java)
        // Whether idleUntil saw the thread end is not checked here; the assertions that follow are
        // what fail if the call did not finish.
        val thread = Thread { service.call() }.apply { start() }
        AppHarness.idleUntil { !thread.isAlive }
    }

    /**
     * Every bundle carries a fixed sender under "from", plus the given pairs as data.
     */
    private fun push(vararg data: Pair<String, String>) = host { onMessageReceived(RemoteMessage(bundleOf("from" to "fcm-sender", *data))) }

    private fun top(activity: MainActivity) = activity.router.backstack.lastOrNull()?.controller()

    /**
     * Robolectric's NotificationManager shadow keeps every notification posted, so the tests can
     * count and read them.
     */
    private fun notifications(): List<Notification> =
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications

    private fun pingFetches() = server.requests().count { it == "GET user/getPings" }

    @Test
    fun scheduleMessageFetchesThePingAndTheConfirmScreenFollows() {
        AppHarness.logIn("worker@example.com", "pass1234")
        // Counted before the push so that exactly one new ping fetch can be demanded.
        val fetches = pingFetches()
        push("context" to "SCHEDULE")
        assertTrue(AppHarness.idleUntil { prefs.contains("SAVED_PING") })
        assertEquals(fetches + 1, pingFetches())
        // The stored ping is the fetched one, naming the job it is for.
        assertTrue(prefs.getString("SAVED_PING", "")!!.contains("job-2"))

        // Opening the app with a ping saved leads to the confirm screen instead of the usual
        // start.
        val activity = open(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        assertTrue(AppHarness.idleUntil { top(activity) is ConfirmController })
    }

    @Test
    fun messageShowsJobNotificationAndItsTapOpensFind() {
        AppHarness.logIn("lee@example.com", "pass1234")
        push("message" to "New shifts near you", "jobId" to "job-3")
        // single throws unless exactly one notification was posted.
        val notification = notifications().single()
        assertEquals("JobNotification", notification.channelId)
        assertEquals("New shifts near you", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        // savedIntent is the intent inside the PendingIntent, so opening the activity with it
        // stands in for the tap.
        val tap = shadowOf(notification.contentIntent).savedIntent
        val activity = open(tap)
        assertTrue(AppHarness.idleUntil { top(activity) is FindController })
    }

    @Test
    fun blankOrRepeatedMessagesAddNoNotification() {
        AppHarness.logIn("lee@example.com", "pass1234")
        // A whitespace-only message posts nothing.
        push("message" to " ")
        assertTrue(notifications().isEmpty())
        push("message" to "Shift moved to 9:00")
        push("message" to "Shift moved to 9:00")
        // The same text twice leaves one notification with number 1, so the repeat is dropped, not
        // counted.
        assertEquals(1, notifications().size)
        assertEquals(1, notifications()[0].number)
    }

    @Test
    fun newTokenIsRegisteredOncePerChange() {
        AppHarness.logIn("lee@example.com", "pass1234")
        host { onNewToken("token-a") }
        assertTrue(AppHarness.idleUntil { prefs.getString("SAVED_PUSH_TOKEN", null) == "token-a" })
        // Repeating the current token must not register it again; a new one must.
        host { onNewToken("token-a") }
        host { onNewToken("token-b") }
        AppHarness.idleUntil { server.records("pushTokens").size >= 2 }
        // An exact ordered list of two proves the repeated token added no record.
        assertEquals(listOf("token-a", "token-b"), server.records("pushTokens").map { it.get("token").asString })
    }
}
