/*
 * Opens the find list from the schedule's jobs-available row, forces a refresh and checks which
 * job heads the list under each sort. The refresh must call both the pipeline and browseJobs
 * endpoints for the worker. After each sort tap, firstTitle reads the title of the list's first
 * laid-out row. Where two jobs tie on a key, either title is accepted.
 */
package com.teldaria.bluecrew.worker

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.teldaria.bluecrew.AppHarness
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ui.screens.find.FindController
import com.teldaria.bluecrew.ui.screens.schedule.ScheduleController
import com.teldaria.bluecrew.worker.WorkerUi.activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Find jobs: refreshed from the server, each sort. */
@RunWith(RobolectricTestRunner::class)
class FindTest {

    /**
     * Gives the list 300 ms of looper time to rebind, then reads the first child row. That row is
     * the top row on screen, which is adapter position 0 only while the list is scrolled to the
     * top.
     */
    private fun firstTitle(): String {
        WorkerUi.until(300)
        val row = activity.findViewById<RecyclerView>(R.id.rvFindJobs)!!.getChildAt(0)
        return row.findViewById<TextView>(R.id.tvJobTitle)!!.text.toString()
    }

    @Test
    fun refreshedJobsSortByEachKey() {
        WorkerUi.start("lee@example.com")
        WorkerUi.await<ScheduleController>()
        WorkerUi.awaitText("5 jobs available")
        WorkerUi.tap("5 jobs available")
        WorkerUi.await<FindController>()
        // Remembers how many requests came before the refresh, so drop(before) looks only at the
        // refresh's own calls.
        val before = AppHarness.server.requests().size
        WorkerUi.pullToRefresh()
        assertTrue(WorkerUi.until { AppHarness.server.requests().drop(before).any { it.endsWith("user/wkr-3/pipeline") } })
        // This is checked without a further wait, once the pipeline call has been seen.
        assertTrue(AppHarness.server.requests().drop(before).any { it.endsWith("user/wkr-3/browseJobs") })
        assertTrue(WorkerUi.until { activity.findViewById<RecyclerView>(R.id.rvFindJobs)!!.adapter!!.itemCount >= 5 })

        assertEquals("Warehouse Associate", firstTitle())               // date: job-1 began two days ago
        WorkerUi.tap(R.id.bSortPay); assertEquals("Forklift Operator", firstTitle())      // 21.50/hr
        WorkerUi.tap(R.id.bSortTime); assertEquals("Inventory Counter", firstTitle())     // 6:00
        // Two jobs each run a single 8 h shift, so either may lead.
        WorkerUi.tap(R.id.bSortDuration); assertTrue(firstTitle() in listOf("Day Picker", "Inventory Counter"))  // one 8 h shift
        // A second tap on the same sort button reverses the order, so the five-day job now leads
        // and the button stays activated.
        WorkerUi.tap(R.id.bSortDuration); assertEquals("Warehouse Associate", firstTitle())  // five days
        assertTrue(activity.findViewById<TextView>(R.id.bSortDuration)!!.isActivated)
        // Two jobs share the nearest address, so either may come first.
        WorkerUi.tap(R.id.bSortDistance); assertTrue(firstTitle() in listOf("Warehouse Associate", "Day Picker"))  // 200 W Adams, nearest Lee
        WorkerUi.tap(R.id.bSortDate); assertEquals("Warehouse Associate", firstTitle())
    }
}
