/*
 * Checks that a clock-in made while both the device network and the server are down is kept on the
 * phone, queued as WorkManager work tagged OFFLINE_CLOCKS, and sent once both return. The network
 * helper drives Robolectric's ConnectivityManager shadow and then fires every registered network
 * callback, so the app sees each change as a live event and not only on its next query. DetailUi
 * and AppHarness provide the screen, the clock button and the server, and their idle loops let
 * queued work and UI updates run between steps.
 */
package com.teldaria.bluecrew.detail

import android.app.Notification
import android.app.NotificationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo.DetailedState
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.teldaria.bluecrew.AppHarness
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.detail.DetailUi.awaitStamp
import com.teldaria.bluecrew.detail.DetailUi.awaitText
import com.teldaria.bluecrew.detail.DetailUi.clockButton
import com.teldaria.bluecrew.detail.DetailUi.tapClock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

/** A clock made while the server is down is kept, queued and sent once it answers again; the offline card meanwhile. */
@RunWith(RobolectricTestRunner::class)
class OfflineClockTest {
    /**
     * A getter, so every use reads the current Robolectric application and no instance is held
     * across tests.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The device's network as the host reports it (the queued clock waits for it). */
    private fun network(on: Boolean) {
        val manager = app.getSystemService(ConnectivityManager::class.java)
        // The NetworkInfo is CONNECTED or DISCONNECTED together with its isConnected flag, so
        // checks through either path agree.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            if (on) DetailedState.CONNECTED else DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, on))
        val capabilities = ShadowNetworkCapabilities.newInstance()
        // VALIDATED is added only when on; off leaves an empty capabilities object, which reads as
        // no usable internet.
        if (on) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
        // Setting shadow state alone does not notify anyone, so each registered callback is told
        // of the change directly.
        shadowOf(manager).networkCallbacks.forEach { it.onCapabilitiesChanged(manager.activeNetwork!!, capabilities) }
    }

    /**
     * The EXTRA_TEXT of every posted notification, as strings, for membership checks.
     */
    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .map { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() }

    @Test
    fun aClockWhileTheServerIsDownIsSentOnceItIsUp() {
        DetailUi.start()
        DetailUi.openShift("job-1", 2)
        DetailUi.fix()
        assertTrue(AppHarness.idleUntil { clockButton() == "Clock in" })
        // The network goes off before the server stops, so the clock is made with no connection at
        // all.
        network(false)
        AppHarness.server.stop()
        tapClock()
        // kept on the phone: the screen goes on to "Clock out", the card tells she is offline
        assertTrue(AppHarness.idleUntil { clockButton() == "Clock out" })
        awaitText(app.getString(R.string.snack_offline_mode))
        // The server holds no stamps for shift 2 yet; the clock lives only on the phone.
        assertTrue(DetailUi.stamps(2).isEmpty())
        val queued = WorkManager.getInstance(app).getWorkInfosByTag("OFFLINE_CLOCKS").get()
        // Exactly one work item, still ENQUEUED, shows the clock is waiting for the network.
        assertEquals(listOf(WorkInfo.State.ENQUEUED), queued.map { it.state })

        // The server restarts first, so when the network comes back the queued work finds it
        // answering.
        AppHarness.server.restart()
        network(true)
        awaitStamp(2, "SHIFT_START")
        // The single stamp the server now holds carries the isOffline flag set by the queued send.
        assertTrue(DetailUi.stamps(2).single()["isOffline"].asBoolean)
        assertTrue(AppHarness.idleUntil { app.getString(R.string.offline_clock_success) in notifications() })
        // The offline card is gone once the send has gone through.
        assertTrue(AppHarness.idleUntil { app.getString(R.string.snack_offline_mode) !in DetailUi.texts() })
    }
}
