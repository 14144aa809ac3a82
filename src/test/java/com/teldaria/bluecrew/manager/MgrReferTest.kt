package com.teldaria.bluecrew.manager

import android.content.Intent
import com.teldaria.bluecrew.AppHarness
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.domain.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Referring on the manager's side: the drawer's refer items share a Branch link made from the manager's data. */
@RunWith(RobolectricTestRunner::class)
class MgrReferTest {

    @Test
    fun referAWorkerAndAManagerShareLinksMadeFromTheManagersData() {
        Mgr.start()
        val manager = SessionManager.currentUser!!
        Mgr.drawer(R.id.nav_refer_worker)
        assertEquals(manager.referralCode, AppHarness.sharedLink(Mgr.activity)["referrerCode"].asString)

        // then opened by a job's link that a colleague sent, which the manager's screens don't handle
        Mgr.open(AppHarness.link("jobId" to "job-3"))
        Mgr.drawer(R.id.nav_refer_worker)
        val worker = AppHarness.sharedLink(Mgr.activity)
        assertEquals(manager.referralCode, worker["referrerCode"].asString)
        assertTrue(!worker.has("company"))

        Mgr.drawer(R.id.nav_refer_mgr)
        val client = AppHarness.sharedLink(Mgr.activity)
        assertEquals(listOf(manager.referralCode, "Client", "Acme Logistics"), listOf("referrerCode", "signups", "company").map { client[it].asString })

        // and from the launcher again
        Mgr.open()
        Mgr.drawer(R.id.nav_refer_worker)
        assertEquals(manager.referralCode, AppHarness.sharedLink(Mgr.activity)["referrerCode"].asString)
    }

    @Test
    fun aManagerNotYetApprovedIsToldReferralsWait() {
        Mgr.start("max@example.com")
        Mgr.drawer(R.id.nav_refer_worker)
        assertTrue(Mgr.waitFor { "Referrals open once your account is approved." in Mgr.texts() })
        assertTrue(generateSequence { shadowOf(Mgr.activity).nextStartedActivity }.none { it.action == Intent.ACTION_CHOOSER })
    }
}
