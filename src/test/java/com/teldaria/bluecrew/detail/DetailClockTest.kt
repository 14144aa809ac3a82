/*
 * Runs the worker's job page end to end against the test server, starting each test on the
 * schedule via DetailUi.start. The first test clocks shift 2 in, through a lunch ended by the
 * snackbar's Undo, and out. It checks that the server holds the four stamps in that order, then
 * fills the review screen and waits for the rate-app dialog back on the schedule. The other two
 * tests correct shift 1's missing clock-out with the time picker, and check that a new device fix
 * changes the distance line.
 */
package com.teldaria.bluecrew.detail

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.widget.RatingBar
import android.widget.ToggleButton
import com.teldaria.bluecrew.AppHarness
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.detail.DetailUi.awaitStamp
import com.teldaria.bluecrew.detail.DetailUi.clockButton
import com.teldaria.bluecrew.detail.DetailUi.tapClock
import com.teldaria.bluecrew.domain.services.LocationTracker
import com.teldaria.bluecrew.ui.screens.reviewshift.ReviewShiftController
import com.teldaria.bluecrew.ui.screens.schedule.ScheduleController
import com.teldaria.bluecrew.detail.DetailUi.awaitText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Clock a whole shift from the schedule, review it and the rate-app prompt, correct a missing clock-out, and a location fix. */
@RunWith(RobolectricTestRunner::class)
class DetailClockTest {

    @Before
    fun open() = DetailUi.start()

    @Test
    fun clockInLunchOutThenReviewTheShiftAndRateTheApp() {
        DetailUi.openShift("job-1", 2)
        awaitText("Warehouse Associate")
        // A fix at the site before the first tap, so clock-in proceeds without the no-fix or
        // off-site dialogs.
        DetailUi.fix()
        assertTrue(AppHarness.idleUntil { clockButton() == "Clock in" })
        tapClock()
        awaitStamp(2, "SHIFT_START")
        awaitText("Clocked in")

        // "Clock out" first offers lunch
        assertTrue(AppHarness.idleUntil { clockButton() == "Clock out" })
        tapClock()
        DetailUi.tap(R.id.bLunchStart)
        awaitStamp(2, "LUNCH_START")
        awaitText("Lunch started")
        // The label reads "End lunch @" followed by a time, so only its prefix is checked.
        assertTrue(clockButton().startsWith("End lunch @"))
        // the lunch-start snackbar's Undo ends lunch now
        DetailUi.tap("Undo")
        awaitStamp(2, "LUNCH_END")

        assertTrue(AppHarness.idleUntil { clockButton() == "Clock out" })
        // The first tap opens the same choice as before. The second tap lands on the clock button
        // again and clocks out instead of starting lunch.
        tapClock()
        tapClock()
        awaitStamp(2, "SHIFT_END")
        // The server keeps the stamps in the order they were sent, which is the order clocked.
        assertEquals(listOf("SHIFT_START", "LUNCH_START", "LUNCH_END", "SHIFT_END"), DetailUi.stamps(2).map { it["type"].asString })

        // the server asks for a review (promptRating)
        DetailUi.await<ReviewShiftController>()
        // 1-3 stars add the Safety toggle, which keeps its word in both states; 4-5 stars hide and uncheck it
        DetailUi.activity.findViewById<RatingBar>(R.id.ratingBar)!!.rating = 2f
        val safety = DetailUi.activity.findViewById<ToggleButton>(R.id.bSafety)!!
        assertEquals("Safety", safety.text.toString())
        DetailUi.tap(R.id.bSafety)
        assertTrue(safety.isChecked && safety.isShown)
        assertEquals("Safety", safety.text.toString())
        // Raising the rating to five replaces the low-rating prompt with the question checked
        // next.
        DetailUi.activity.findViewById<RatingBar>(R.id.ratingBar)!!.rating = 5f
        awaitText("Great! What did you like most about Acme Logistics?")
        DetailUi.tap(R.id.bCoworkers)
        DetailUi.tap(R.id.bWage)
        val text = "The supervisor explained everything and the breaks were on time, a good place to work for the day."
        DetailUi.type(DetailUi.activity.findViewById(R.id.inputReview)!!, text)
        // Lets posts delayed up to 300 ms after typing run, so the send picks up the text.
        DetailUi.later(300)
        DetailUi.tap(R.id.fabSend)
        assertTrue(AppHarness.idleUntil { AppHarness.server.records("shiftReviews").isNotEmpty() })
        val review = AppHarness.server.records("shiftReviews").last()
        assertEquals("job-1", review["jobId"].asString)
        assertEquals(5, review["rating"].asInt)
        // The two tapped reasons come back as their labels, joined by a comma in the order they
        // were tapped.
        assertEquals("Co-workers,Wage", review["reason"].asString)
        assertEquals(text, review["feedback"].asString)

        // five stars: back on the schedule, the rate-app prompt
        DetailUi.later(3_000)
        DetailUi.await<ScheduleController>()
        DetailUi.later(2_000)
        awaitText("Enjoying BlueCrew? Please rate the app.", inDialog = true)
    }

    @Test
    fun aMissingClockOutIsCorrectedFromTheHoursCard() {
        DetailUi.openShift("job-1", 1)
        awaitText("Clock-out is missing.")
        DetailUi.tap(R.id.bEdit)
        // Tapping edit on the hours card opens a TimePickerDialog, which the shadow reports as the
        // latest dialog.
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(16, 40)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitStamp(1, "SHIFT_END")
        val edit = DetailUi.stamps(1).last()
        assertTrue(edit["isUserInput"].asBoolean)
        // The chosen 16:40 must appear in the stamp's ISO time string. A failure message prints
        // the actual value.
        assertTrue(edit["time"].asString, edit["time"].asString.contains("T16:40:00"))
        awaitText("Time edit submitted")
        awaitText("Pending")
    }

    @Test
    fun aFixFromTheDeviceMovesTheDistanceToTheJob() {
        DetailUi.openShift("job-1", 2)
        // This is a lambda, so each call reads the current screen text ending in "miles away".
        val distance = { DetailUi.texts().firstOrNull { it.endsWith("miles away") } }
        assertTrue(AppHarness.idleUntil { distance() != null })
        val fromHome = distance()
        DetailUi.fix(41.95 to -87.65)
        assertEquals(41.95, LocationTracker.lastLocation!!.latitude, 0.0)
        // The fix must reach LocationTracker and the page must redraw with a new distance.
        assertTrue(AppHarness.idleUntil { distance() != fromHome })
        assertTrue(distance()!!, distance()!!.startsWith("200 W Adams St"))
    }
}
