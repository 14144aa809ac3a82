/*
 * Answers a worker's pings one after another and checks each answer the server stores. The first
 * ping is only sent once a transport choice is made. The schedule that opens next fetches the
 * following ping, which is declined. The last ping is answered with the on-my-way button, which
 * ends on the schedule's farewell message.
 */
package com.teldaria.bluecrew.worker

import com.teldaria.bluecrew.AppHarness
import com.teldaria.bluecrew.AppHarness.server
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ui.screens.confirm.ConfirmController
import com.teldaria.bluecrew.ui.screens.schedule.ScheduleController
import com.teldaria.bluecrew.worker.WorkerUi.activity
import com.teldaria.bluecrew.worker.WorkerUi.awaitText
import com.teldaria.bluecrew.worker.WorkerUi.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Respond to a ping: Wanda's pings come one after another from the schedule's ping check. */
@RunWith(RobolectricTestRunner::class)
class PingTest {

    /**
     * Polls until an answer for pingId is stored, then returns the latest one. until's result is
     * dropped, so a missing answer surfaces as a NoSuchElementException from last.
     */
    private fun answer(pingId: String) = WorkerUi.until { server.records("pingAnswers").any { it["pingId"].asString == pingId } }
        .let { server.records("pingAnswers").last { it["pingId"].asString == pingId } }

    @Test
    fun confirmWithATransportDeclineAndOnMyWay() {
        WorkerUi.start("worker@example.com")
        WorkerUi.await<ConfirmController>()
        awaitText("Forklift Operator")
        // Confirming with no transport picked only shows a snackbar and sends nothing, as the
        // emptiness check below proves.
        tap(R.id.bPositive)
        awaitText(activity.getString(R.string.snack_confirm_transit_required))
        assertTrue(server.records("pingAnswers").isEmpty())
        tap(R.id.rbDrive)
        tap(R.id.bPositive)
        val confirmed = answer("ping-1")
        // Both fields are compared as one pair, so a failure shows response and transport
        // together.
        assertEquals("POSITIVE" to "CAR", confirmed["response"].asString to confirmed["transportation"].asString)
        // the schedule that opens fetches the next ping, whose screen follows at once
        awaitText("Event Setup Crew")
        tap("Decline")
        assertEquals("NEGATIVE", answer("ping-3")["response"].asString)

        awaitText("Your shift starts in one hour.")
        tap("On my way")
        assertEquals("POSITIVE", answer("ping-4")["response"].asString)
        WorkerUi.await<ScheduleController>()
        awaitText("Safe travels!")
    }
}
