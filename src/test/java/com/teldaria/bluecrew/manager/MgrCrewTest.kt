/*
 * Checks the manager's crews screen against the server: the list with each crew's member count,
 * creating, renaming and deleting a crew, a second confirm during a pending fetch, and name
 * mistakes. The helpers start the manager app, open crews from the drawer and fill the edit form
 * by finding its first EditText and the worker's Chip. One test holds the server from a background
 * thread with two latches, so a second confirm lands while the fetch after the create waits. Crews
 * are checked by reading the server's own list by name.
 */
package com.teldaria.bluecrew.manager

import android.view.View
import android.widget.EditText
import com.teldaria.bluecrew.AppHarness.server
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ui.screens.mgrcrew.MgrCrewController
import com.teldaria.bluecrew.ui.screens.mgrcrew.edit.MgrCrewEditController
import com.google.android.material.chip.Chip
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** The crews list, and creating, editing and deleting a crew, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MgrCrewTest {

    private fun openCrews() {
        Mgr.start()
        // The manager schedule must have loaded its rows before the drawer is used.
        assertTrue(Mgr.waitFor { Mgr.rows("Warehouse Associate").isNotEmpty() })
        Mgr.drawer(R.id.nav_mgr_crew)
        assertTrue(Mgr.waitFor { Mgr.top is MgrCrewController && Mgr.rows("Forklift").isNotEmpty() })
    }

    /** The manager starts a new crew from the crews list. */
    private fun openNewCrew() {
        openCrews()
        Mgr.activity.findViewById<View>(R.id.fab)!!.performClick()
        assertTrue(Mgr.waitFor { Mgr.top is MgrCrewEditController })
        // A pause lets the edit screen finish loading its form before fields are filled.
        Mgr.settle(500)
    }

    /**
     * null when no crew has that name; the first match wins if names repeat.
     */
    private fun crew(name: String) = server.crews().map { it as JsonObject }.firstOrNull { it["name"].asString == name }

    private fun title(text: String) {
        // The first EditText in the screen's view is the crew name field.
        Mgr.views(Mgr.top.view!!).filterIsInstance<EditText>().first().setText(text)
        Mgr.settle(200)
    }

    private fun toggle(worker: String) {
        // The close icon of a worker's chip toggles that worker in or out of the crew.
        Mgr.views(Mgr.top.view!!).filterIsInstance<Chip>().first { it.text == worker }.performCloseIconClick()
        Mgr.settle(200)
    }

    @Test
    fun crewsListFromTheServer() {
        openCrews()
        assertTrue("GET company/crew/get" in server.requests())
        // each crew with its number of members
        assertTrue(Mgr.rows("Cashiers", "1").isNotEmpty() && Mgr.rows("Forklift", "2").isNotEmpty())
    }

    @Test
    fun createEditAndDeleteACrew() {
        openNewCrew()
        title("Night shift")
        toggle("Lee Lift")
        Mgr.menu(R.id.action_confirm)
        assertTrue(Mgr.waitFor { crew("Night shift") != null })
        // The new crew holds just the one worker added, as wkr-3.
        assertEquals("[\"wkr-3\"]", crew("Night shift")!!["users"].toString())
        assertTrue(Mgr.waitFor { Mgr.top is MgrCrewController && Mgr.rows("Night shift").isNotEmpty() })

        Mgr.tap("Night shift")
        assertTrue(Mgr.waitFor { Mgr.top is MgrCrewEditController })
        Mgr.settle(500)
        title("Nights")
        toggle("Sam Shift")
        Mgr.menu(R.id.action_confirm)
        assertTrue(Mgr.waitFor { crew("Nights") != null })
        // The added worker comes after the one already in the crew.
        assertEquals("[\"wkr-3\",\"wkr-2\"]", crew("Nights")!!["users"].toString())
        // Renaming changes the crew in place; no crew is left under the old name.
        assertTrue(crew("Night shift") == null)
        assertTrue(Mgr.waitFor { Mgr.top is MgrCrewController && Mgr.rows("Nights").isNotEmpty() })

        Mgr.tap("Nights")
        assertTrue(Mgr.waitFor { Mgr.top is MgrCrewEditController })
        Mgr.menu(R.id.action_delete)
        // Confirms the delete dialog by its button text.
        Mgr.tap("Delete")
        assertTrue(Mgr.waitFor { crew("Nights") == null })
        assertTrue(Mgr.waitFor { Mgr.top is MgrCrewController && Mgr.rows("Nights").isEmpty() })
    }

    @Test
    fun aSecondConfirmWhileTheNewCrewIsFetchedSendsNoSecondCreate() {
        openNewCrew()
        title("Evenings")
        toggle("Lee Lift")
        // Counts create requests, so a second create shows up as a higher count.
        val creates = { server.requests().count { it == "PUT company/crew/add" } }
        val before = creates()
        // Once the create has been served, the server is held, so the crew fetch after it waits.
        val held = CountDownLatch(1)
        val release = CountDownLatch(1)
        thread {
            // Polls every millisecond until the first create has been served.
            while (creates() == before) Thread.sleep(1)
            // Holds the server's monitor until release, and signals held once the hold is in
            // place.
            synchronized(server) { held.countDown(); release.await() }
        }
        Mgr.menu(R.id.action_confirm)
        // Fails if the create is not served within ten seconds.
        assertTrue(held.await(10, TimeUnit.SECONDS))
        Mgr.settle(1000)
        // The second confirm comes while the crew fetch after the create still waits on the held
        // server.
        Mgr.menu(R.id.action_confirm)
        // Releasing lets the pending fetch finish and the screen go back to the list.
        release.countDown()
        assertTrue(Mgr.waitFor { Mgr.top is MgrCrewController && Mgr.rows("Evenings").isNotEmpty() })
        Mgr.settle(500)
        // Exactly one create went out despite two confirms.
        assertEquals(before + 1, creates())
    }

    @Test
    fun crewNameMistakesGiveTheirMessage() {
        openNewCrew()
        val asked = server.requests().size
        // Three cases: a blank name, a name of 24 characters against the 20 limit, and the name of
        // a crew already in the list.
        for ((name, message) in listOf("  " to "Enter a crew name", "A name over twenty chars" to "The name can have at most 20 characters",
                "Cashiers" to "A crew with this name already exists")) {
            title(name)
            Mgr.menu(R.id.action_confirm)
            // the field's error, and the snack of the blocked confirm
            assertEquals(Mgr.texts().toString(), 2, Mgr.texts().count { it == message })
        }
        Mgr.settle(500)
        // None of the blocked confirms sent a request.
        assertEquals(asked, server.requests().size)
    }
}
