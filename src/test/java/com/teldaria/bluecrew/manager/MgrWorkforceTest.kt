/*
 * Exercises the workforce screen of one day for a signed-in manager. openDay opens the Warehouse
 * Associate row of a day and forces a refresh, so the server's records, including changes made
 * through Mgr.asUser, are on screen. select toggles rows by tapping them, and bulk opens the speed
 * dial and taps an action inside it. names reports which of three seeded workers have rows
 * showing, and records reads what the server stored of one kind for one worker id. Each test
 * checks both the screen and those records, waiting with Mgr.waitFor because the calls finish in
 * the background.
 */
package com.teldaria.bluecrew.manager

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.teldaria.bluecrew.AppHarness.server
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.models.Day
import com.teldaria.bluecrew.data.util.addHours
import com.teldaria.bluecrew.ui.screens.mgrworkforce.MgrWorkforceController
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** The workforce of a day, its bulk actions and a worker's sheet, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MgrWorkforceTest {

    /** The manager opens the Warehouse Associate row of [day] on the schedule, and refreshes it from the server. */
    private fun openDay(day: Day = Day()) {
        Mgr.start()
        assertTrue(Mgr.waitFor { Mgr.rows("Warehouse Associate").isNotEmpty() })
        Mgr.scrollTo("Warehouse Associate", "${day.day}").performClick()
        assertTrue(Mgr.waitFor { Mgr.top is MgrWorkforceController && Mgr.rows("Wanda Worker").isNotEmpty() })
        // The count taken before the refresh makes the wait below pass only on a new jobs request,
        // not on the one made while the screen opened.
        val asked = server.requests().count { it == "POST companies/1/jobs" }
        Mgr.menu(R.id.action_refresh)
        assertTrue(Mgr.waitFor { server.requests().count { it == "POST companies/1/jobs" } > asked })
        Mgr.settle(500)
    }

    /**
     * A tap toggles selection, so naming a worker twice selects and then unselects them, as
     * crewTabsAndSelection relies on.
     */
    private fun select(vararg names: String) = names.forEach { Mgr.rows(it).first().performClick(); Mgr.settle(300) }

    private fun bulk(action: String) {
        Mgr.openBulkMenu()
        // The tap searches only inside the speed dial, so a text with the same name elsewhere on
        // the screen is not hit.
        Mgr.tap(action, Mgr.activity.findViewById<View>(R.id.fabSpeedDial)!!)
    }

    /**
     * The list keeps its fixed order, so comparing it with a list checks which workers are shown,
     * not their order on screen.
     */
    private fun names() = listOf("Lee Lift", "Sam Shift", "Wanda Worker").filter { Mgr.rows(it).isNotEmpty() }

    private fun records(kind: String, worker: String) = server.records(kind).map { it as JsonObject }.filter { it["userId"].asString == worker }

    @Test
    fun jobFilterOfADay() {
        // Lee accepts job-4 before the manager starts, so the refreshed day includes Lee.
        assertEquals(200, Mgr.asUser("lee@example.com", "POST", "job/job-4/accept"))
        // 24 hours ahead gives tomorrow's day, which holds both jobs the filter chooses between.
        openDay(Day(Calendar.getInstance().addHours(24)))
        assertTrue(Mgr.texts().toString(), Mgr.waitFor { names() == listOf("Lee Lift", "Sam Shift", "Wanda Worker") })

        // tomorrow holds Warehouse Associate and Day Picker: the filter keeps one job
        Mgr.menu(R.id.action_filter)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        val dayPicker = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == "Day Picker" }
        // The popup's click listener is called directly with the Day Picker item, as a tap on that
        // entry would.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(dayPicker)
        assertTrue(Mgr.waitFor { names() == listOf("Lee Lift") })
    }

    @Test
    fun crewTabsAndSelection() {
        openDay()
        Mgr.touch("Crews")
        assertTrue(Mgr.texts().containsAll(listOf("All", "Favorite", "Cashiers", "Forklift")))
        Mgr.tap("Cashiers")
        // None of the three workers is in the Cashiers crew, so the list is empty and shows its
        // empty text.
        assertTrue(Mgr.waitFor { names().isEmpty() && "No matches" in Mgr.texts() })
        Mgr.tap("Forklift")
        assertTrue(Mgr.waitFor { names() == listOf("Sam Shift", "Wanda Worker") })

        // a tap selects a worker and offers the bulk actions; unselected again, none are offered
        select("Wanda Worker")
        assertTrue(Mgr.bulkMenuShown)
        select("Wanda Worker")
        assertFalse(Mgr.bulkMenuShown)
        Mgr.activity.findViewById<View>(R.id.bSelectAll)!!.performClick()
        Mgr.settle(300)
        Mgr.openBulkMenu()
        assertTrue(Mgr.texts().containsAll(listOf("Message", "Add to favorites", "Add to crew", "Remove from crew", "Edit crews")))
    }

    @Test
    fun bulkClockInLunchOutAndUndo() {
        openDay()
        // Counting Wanda's stamps first lets the checks below look only at the new ones, whatever
        // the seed already holds.
        val before = records("timestamps", "wkr-1").size
        select("Wanda Worker")
        bulk("Clock in")
        assertTrue("1 worker clocked in" in Mgr.texts())
        assertTrue(Mgr.waitFor { records("timestamps", "wkr-1").size == before + 1 })
        // Each pass refreshes and selects Wanda again before the next action. The action at index
        // i must raise her count to before + 2 + i, so Clock out (i = 2) ends at before + 4.
        listOf("Start lunch", "End lunch", "Clock out").forEachIndexed { i, action ->
            Mgr.menu(R.id.action_refresh)
            Mgr.settle(1000)
            select("Wanda Worker")
            bulk(action)
            assertTrue(Mgr.waitFor { records("timestamps", "wkr-1").size == before + 2 + i })
        }
        assertEquals(listOf("SHIFT_START", "LUNCH_START", "LUNCH_END", "SHIFT_END"),
            records("timestamps", "wkr-1").drop(before).map { it["type"].asString })
        // Every new stamp must name job-1 and the manager mgr-1 as the one who made it.
        assertTrue(records("timestamps", "wkr-1").drop(before).all { it["jobId"].asString == "job-1" && it["by"].asString == "mgr-1" })

        // Undo on the snack: nothing is sent for Sam
        val sam = records("timestamps", "wkr-2").size
        select("Sam Shift")
        bulk("Clock in")
        Mgr.tap("Undo")
        // Four seconds lets the snack run out; had Undo not held the clock-in back, Sam's count
        // would have grown by then.
        Mgr.settle(4000)
        assertEquals(sam, records("timestamps", "wkr-2").size)
    }

    @Test
    fun bulkRateFavouriteAndCrew() {
        openDay()
        Mgr.touch("Ratings")
        select("Sam Shift")
        bulk("Good")
        // The Good rating is stored as 5 and tied to job-1.
        assertTrue(Mgr.waitFor { records("ratings", "wkr-2").any { it["rating"].asInt == 5 && it["jobId"].asString == "job-1" } })
        // Once rated, Sam leaves the Ratings list, so only Wanda remains.
        assertTrue(Mgr.waitFor { "Ratings received" in Mgr.texts() && names() == listOf("Wanda Worker") })

        Mgr.touch("Crews")
        select("Sam Shift")
        bulk("Add to favorites")
        assertTrue(Mgr.waitFor { records("favorites", "wkr-2").isNotEmpty() && "1 added to Favorites" in Mgr.texts() })
        select("Sam Shift")
        bulk("Remove from favorites")
        assertTrue(Mgr.waitFor { records("favorites", "wkr-2").isEmpty() })

        // A lambda, so each call reads the crews again from the server instead of reusing one
        // snapshot.
        val cashiers = { (server.crews().map { it as JsonObject }.first { it["name"].asString == "Cashiers" })["users"].toString() }
        select("Sam Shift")
        bulk("Add to crew")
        Mgr.tap("Cashiers")
        assertTrue(Mgr.waitFor { "wkr-2" in cashiers() && "1 added to Cashiers" in Mgr.texts() })
        select("Sam Shift")
        bulk("Remove from crew")
        Mgr.tap("Cashiers")
        assertTrue(Mgr.waitFor { "wkr-2" !in cashiers() })
    }

    @Test
    fun messageWorkersOpensTheChat() {
        openDay()
        select("Wanda Worker", "Sam Shift")
        bulk("Message")
        assertTrue(Mgr.waitFor { shadowOf(Mgr.activity).peekNextStartedActivity() != null })
        val chat = shadowOf(Mgr.activity).nextStartedActivity
        assertTrue(chat.component!!.className.endsWith("ConversationActivity"))
        // List.hashCode depends on element order, so the expected id holds only for this exact
        // order of ids.
        assertEquals(listOf("wkr-2", "wkr-1", "mgr-1").hashCode().toString(), chat.getStringExtra("clientGroupId"))
    }

    @Test
    fun workerSheetCallFavouriteNoShowAndReport() {
        openDay()
        // The details button opens the worker's sheet; a tap on the row itself would select the
        // worker instead.
        Mgr.rows("Wanda Worker").first().findViewById<View>(R.id.bDetails)!!.performClick()
        Mgr.settle(500)
        assertTrue(Mgr.texts().containsAll(listOf("Wanda Worker", "Warehouse Associate", "Forklift")))

        Mgr.tap("Call")
        assertEquals("tel:3125550101", shadowOf(Mgr.activity).nextStartedActivity.dataString)
        Mgr.tap("Favorite")
        assertTrue(Mgr.waitFor { records("favorites", "wkr-1").isNotEmpty() })
        assertEquals("Wanda Worker added to Favorites", ShadowToast.getTextOfLatestToast())
        Mgr.tap("No-show")
        assertTrue(Mgr.waitFor { records("noShows", "wkr-1").any { it["jobId"].asString == "job-1" } })

        // Report: Send waits for a reason; with "Don't send back" ticked it goes to dontSendBack
        Mgr.tap("Report")
        val send = (Mgr.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
        // Send stays disabled until a reason is typed.
        assertFalse(send.isEnabled)
        Mgr.views().filterIsInstance<EditText>().first().setText("Left early")
        Mgr.views().filterIsInstance<CheckBox>().first().isChecked = true
        assertTrue(send.isEnabled)
        send.performClick()
        // With the box ticked, the report is stored under dontSendBack with the typed reason.
        assertTrue(Mgr.waitFor { records("dontSendBack", "wkr-1").any { it["reason"].asString == "Left early" } })
    }
}
