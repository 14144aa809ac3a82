/*
 * Declines a recommended job from its page and checks that the reason dialog keeps Remove disabled
 * until a reason is picked. The picked reason reaches the server as a cancellation without the
 * manager flag. The job's title must then vanish from the find list.
 */
package com.teldaria.bluecrew.worker

import android.content.DialogInterface
import com.teldaria.bluecrew.AppHarness
import com.teldaria.bluecrew.AppHarness.server
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ui.screens.find.FindController
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Decline a recommended job with a reason. */
@RunWith(RobolectricTestRunner::class)
class DeclineTest {

    @Test
    fun removingAJobTakesAReason() {
        AppHarness.pointAtServer()
        WorkerUi.logIn("lee@example.com")
        WorkerUi.openJob("Event Setup Crew")
        // The reject button opens a list of reasons instead of declining at once.
        WorkerUi.tap(R.id.bReject)
        WorkerUi.awaitText("Too far away", inDialog = true)
        val dialog = WorkerUi.dialog()!!
        val remove = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        assertFalse(remove.isEnabled)   // no reason, no Remove
        // Clicks the row at position 2. The assertion below expects its reason to be "Too far
        // away".
        dialog.listView.performItemClick(dialog.listView.getChildAt(2), 2, 0)
        assertTrue(remove.isEnabled)
        remove.performClick()
        assertTrue(WorkerUi.until { server.records("cancellations").any { it["jobId"].asString == "job-3" } })
        val decline = server.records("cancellations").last()
        assertTrue(decline["reason"].asString == "Too far away" && !decline["isManagerNotified"].asBoolean)
        // With no condition given, until runs the looper for the full 600 ms, letting the screen
        // change after the decline finish.
        WorkerUi.until(600)
        WorkerUi.await<FindController>()
        // The list updates after the decline, so the check is retried until the title is gone.
        assertTrue(WorkerUi.until { "Event Setup Crew" !in WorkerUi.texts() })
    }
}
