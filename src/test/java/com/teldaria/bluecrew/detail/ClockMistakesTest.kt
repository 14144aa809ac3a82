/*
 * Walks shift 2 through the clocking dialogs that stop a worker only briefly. Tapping clock before
 * any location fix shows a retry message, and cancelling it must leave no stamp for the shift on
 * the server. After an off-site fix, answering Yes to the off-site question records SHIFT_START.
 * The same answer then starts lunch, and an immediate further tap must not record LUNCH_END,
 * because the break is shorter than the job's 30 minutes.
 */
package com.teldaria.bluecrew.detail

import android.content.DialogInterface
import com.teldaria.bluecrew.AppHarness
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.detail.DetailUi.awaitStamp
import com.teldaria.bluecrew.detail.DetailUi.clockButton
import com.teldaria.bluecrew.detail.DetailUi.tapClock
import com.teldaria.bluecrew.detail.DetailUi.awaitText
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Harmless mistakes when clocking: clocking before the device has a fix, and far from the site ("not on site", Yes clocks anyway). */
@RunWith(RobolectricTestRunner::class)
class ClockMistakesTest {

    @Test
    fun noFixThenFarFromTheSite() {
        DetailUi.start()
        DetailUi.openShift("job-1", 2)
        assertTrue(AppHarness.idleUntil { clockButton() == "Clock in" })
        tapClock()
        awaitText("Your location is not available yet. Please try again.", inDialog = true)
        DetailUi.dialog()!!.cancel()
        AppHarness.idleUntil(300)
        // The retry message is informational only; dismissing it must not send anything to the
        // server.
        assertTrue(DetailUi.stamps(2).isEmpty())

        // A point other than DetailUi.SITE, so the app treats the worker as away from the job
        // site.
        DetailUi.fix(41.95 to -87.65)
        tapClock()
        awaitText("You don't seem to be at the job site. Clock anyway?", inDialog = true)
        DetailUi.dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitStamp(2, "SHIFT_START")
        awaitText("Clocked in")

        // lunch can't end before the job's 30 minutes
        tapClock()
        // The first tap on the clock button offers lunch; this tap picks the lunch start.
        DetailUi.tap(R.id.bLunchStart)
        awaitText("You don't seem to be at the job site. Clock anyway?", inDialog = true)
        DetailUi.dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitStamp(2, "LUNCH_START")
        tapClock()
        awaitText("Your lunch break isn't finished")
        // The refusal is shown as text, and the server's records confirm that no lunch end was
        // stored.
        assertTrue(DetailUi.stamps(2).none { it["type"].asString == "LUNCH_END" })
    }
}
