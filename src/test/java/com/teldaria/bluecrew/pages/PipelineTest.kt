/*
 * Signs in as the worker, opens future openings from Find jobs, closes the first-visit explainer,
 * accepts pl-1 and rejects pl-2 with a picked reason. page finds a pager child by its tag, which
 * holds the hashCode of the opening's id. decision reads the first server record for that id.
 * After each tap the test waits for a decision and checks its fields. For pl-1 it also checks that
 * the local store and the pager no longer hold it. With both openings decided, the pipeline screen
 * must leave the top.
 */
package com.teldaria.bluecrew.pages

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import com.teldaria.bluecrew.AppHarness
import com.teldaria.bluecrew.AppHarness.idleUntil
import com.teldaria.bluecrew.AppHarness.server
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.domain.DatabaseHelper
import com.teldaria.bluecrew.ui.MainActivity
import com.teldaria.bluecrew.ui.screens.pipeline.PipelineController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Future openings: from Find jobs, accept one opening and reject the other with a reason. */
@RunWith(RobolectricTestRunner::class)
class PipelineTest {

    /**
     * Returns null while the top controller has no view or pager, so callers can poll it until the
     * pages exist.
     */
    private fun page(activity: MainActivity, pipelineId: String): View? {
        val pager = Pages.top(activity)?.view?.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager) ?: return null
        return (0 until pager.childCount).map { pager.getChildAt(it) }.firstOrNull { it.tag == pipelineId.hashCode() }
    }

    /**
     * Only the first record for the id is read, so a later record for the same opening would not
     * be seen.
     */
    private fun decision(pipelineId: String) = server.records("pipelineDecisions").firstOrNull { it.get("pipelineId").asString == pipelineId }

    @Test
    fun acceptOneOpeningAndRejectTheOtherWithAReason() {
        val activity = Pages.start()
        Pages.openPipelines(activity)
        assertTrue(idleUntil { Pages.top(activity) is PipelineController && page(activity, "pl-1") != null })

        // first visit: the explainer
        assertTrue(Pages.texts(Pages.dialog()?.window?.decorView).contains("What is a pipeline?"))
        Pages.dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        page(activity, "pl-1")!!.findViewById<View>(R.id.bAccept).performClick()
        assertTrue(idleUntil { decision("pl-1") != null })
        assertEquals("accept", decision("pl-1")!!.get("decision").asString)
        // the opening leaves the app's store and the pager at once
        assertTrue(DatabaseHelper.database.pipelineStore().observePipelines().blockingFirst().none { it.externalId == "pl-1" })
        Pages.await(activity) { page(activity, "pl-1") == null && page(activity, "pl-2") != null }
        // Waits for the screen's spinner to stop before tapping Reject on the next page.
        Pages.settle(activity)
        page(activity, "pl-2")!!.findViewById<View>(R.id.bReject).performClick()
        // Reject opens a dialog with a list of reasons; the test waits until that list exists.
        idleUntil { Pages.dialog()?.listView != null }
        val sheet = Pages.dialog()!!
        // Remove stays disabled until a reason is picked
        assertFalse(sheet.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled)
        // getView builds the row at index 2 for the click; the assertion on reason below expects
        // that entry to be Too far away.
        sheet.listView.performItemClick(sheet.listView.adapter.getView(2, null, sheet.listView), 2, 2)
        assertTrue(sheet.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled)
        sheet.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(idleUntil { decision("pl-2") != null })
        assertEquals("reject", decision("pl-2")!!.get("decision").asString)
        assertEquals("Too far away", decision("pl-2")!!.get("reason").asString)

        // no openings left: the screen closes (after its 200 ms spinner)
        assertTrue(idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Pages.top(activity) !is PipelineController })
    }
}
