/*
 * Checks the update dialog the app shows at launch, driven by two remote-config values set as
 * defaults. promptFor sets the values, launches, waits until a dialog is showing and returns that
 * dialog, so each test sees what its own launch produced. A minimum of 300, above the app's
 * version, gives a required update with the neutral Later button hidden. A minimum of 0 with a
 * newer current version gives an optional update, where Later stores a postpone time in
 * preferences.
 */
package com.teldaria.bluecrew

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.ui.base.extensions.remoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The remote-config versions against the app's version code (219) decide the update prompt. */
@RunWith(RobolectricTestRunner::class)
class UpdatePromptTest {
    @Before
    fun setUp() = AppHarness.pointAtServer()

    private fun promptFor(minVersion: Int, currentVersion: Int): AlertDialog {
        // The defaults must be in place before launch, because the launch is what reads them.
        remoteConfig.setDefaults(mapOf("minAppVersion" to minVersion, "currentAppVersion" to currentVersion))
        AppHarness.launch()
        assertTrue(AppHarness.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun belowTheMinimumVersionTheUpdateIsRequiredWithNoLater() {
        val dialog = promptFor(minVersion = 300, currentVersion = 300)
        assertTrue(AppHarness.screenTexts(dialog.window!!.decorView).contains("Update required"))
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).isShown)
    }

    @Test
    fun laterPostponesANewerVersionByEightHours() {
        val dialog = promptFor(minVersion = 0, currentVersion = 300)
        assertTrue(AppHarness.screenTexts(dialog.window!!.decorView).contains("Update available"))
        val before = System.currentTimeMillis()
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        AppHarness.idleUntil(200)
        val postponedBy = prefs.getLong("SAVED_POSTPONE_APP_UPDATE", 0L) - before
        // 8 × 3600 × 1000 = 28,800,000 ms. The one-second tolerance covers the time between
        // reading before and the click being handled.
        assertEquals(8 * 3600 * 1000.0, postponedBy.toDouble(), 1000.0)
    }
}
