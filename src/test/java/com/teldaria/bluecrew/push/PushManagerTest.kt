package com.teldaria.bluecrew.push

import androidx.core.os.bundleOf
import com.google.firebase.messaging.RemoteMessage
import com.teldaria.bluecrew.AppHarness
import com.teldaria.bluecrew.AppHarness.server
import com.teldaria.bluecrew.data.enums.ClockType
import com.teldaria.bluecrew.domain.DatabaseHelper
import com.teldaria.bluecrew.domain.services.FcmPushReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Pushes for a manager: MGR_UPDATE stores the timestamps it carries, or re-fetches the company's jobs. */
@RunWith(RobolectricTestRunner::class)
class PushManagerTest {
    @Before
    fun logIn() {
        AppHarness.pointAtServer()
        AppHarness.logIn("manager@example.com", "manage1234")
        // the sync after login rewrites the tables and ends with the crews
        assertTrue(AppHarness.idleUntil { count("GET company/crew/get") > 0 })
    }

    /** As Firebase's host hands a message over: to the built service, on a thread of its own (Room refuses the main thread). */
    private fun push(vararg data: Pair<String, String>) {
        val service = Robolectric.setupService(FcmPushReceiver::class.java)
        val host = Thread { service.onMessageReceived(RemoteMessage(bundleOf("from" to "fcm-sender", *data))) }.apply { start() }
        AppHarness.idleUntil { !host.isAlive }
    }

    private fun count(request: String) = server.requests().count { it == request }

    @Test
    fun managerUpdateStoresItsTimestamps() {
        push("context" to "MGR_UPDATE", "updatedTimestamps" to
                """[{"id":9001,"job_id":501,"shift":2,"time":"2030-01-02T08:01:00+0000","type":"SHIFT_START","user_id":103}]""")
        val store = DatabaseHelper.database.mgrTimestampStore()
        assertTrue(AppHarness.idleUntil { store.observeTimestamps().blockingFirst().any { it.id == 9001 } })
        val saved = store.observeTimestamps().blockingFirst().single { it.id == 9001 }
        assertEquals(ClockType.SHIFT_START, saved.type)
        assertEquals(103, saved.workerId)
    }

    @Test
    fun managerUpdateWithoutTimestampsRefetchesTheJobsAndScheduleIsIgnored() {
        val jobs = count("POST companies/1/jobs")
        val pings = count("GET user/getPings")
        push("context" to "MGR_UPDATE")
        push("context" to "SCHEDULE")
        assertTrue(AppHarness.idleUntil { count("POST companies/1/jobs") == jobs + 1 })
        assertEquals(pings, count("GET user/getPings"))
    }
}
