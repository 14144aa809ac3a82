/*
 * Checks the domain layer against the server that AppHarness runs: login and the session kept in
 * prefs, logout, the server's error reason reaching callers as NetworkException, the sync after
 * login filling worker or manager tables, and NetworkQualityMonitor moving with responses. Every
 * test starts by pointing the app at the server. The quality test rebuilds BlueCrewApi's client
 * for an address where nothing listens and restores both the environment and the client at its
 * end, because that client and SessionManager are shared across tests.
 */
package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.AppHarness
import com.teldaria.bluecrew.AppHarness.server
import com.teldaria.bluecrew.data.enums.DeploymentEnvironment
import com.teldaria.bluecrew.domain.exceptions.NetworkException
import com.teldaria.bluecrew.domain.services.NetworkQualityMonitor
import com.teldaria.bluecrew.domain.services.NetworkQualityMonitor.ConnectionQuality
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Network quality, user sync, session, and server errors as NetworkException, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SessionSyncTest {
    /**
     * Runs before each test, so each one starts against the harness server.
     */
    @Before
    fun pointAtServer() = AppHarness.pointAtServer()

    private fun logIn(email: String, password: String) = AppHarness.logIn(email, password)

    /**
     * Returns whatever awaiting the Single throws; when the Single succeeds, the AssertionError
     * from fail is what comes back, and the callers' type or reason checks then fail.
     */
    private fun <T> Single<T>.error(): Throwable = try { AppHarness.await(this); fail("expected an error"); throw AssertionError() } catch (e: Throwable) { e }

    @Test
    fun sessionIsSavedRestoredAndClearedOnLogout() {
        val user = logIn("worker@example.com", "pass1234")
        assertEquals("worker@example.com", SessionManager.currentUser?.email)
        // the token went out as the Authorization header: the server answered the authed status request
        assertTrue(server.requests().contains("GET user/status"))
        // The session read back from prefs keeps the same token and external id as the one just
        // logged in.
        val restored = SessionManager.loadUserFromPrefs()
        assertEquals(user.authToken, restored?.authToken)
        assertEquals(user.externalId, restored?.externalId)

        // Logout clears both the in-memory user and the stored one.
        SessionManager.logout()
        assertNull(SessionManager.currentUser)
        assertNull(SessionManager.loadUserFromPrefs())
        // Repointed after logout so the status call goes to the server; with the session cleared
        // it ends in a NetworkException.
        AppHarness.pointAtServer()
        val error = BlueCrewApi.getUserStatus(user).error()
        assertTrue(error is NetworkException)
    }

    @Test
    fun wrongPasswordReachesTheCallerWithTheServersReason() {
        val error = BlueCrewApi.login("worker@example.com", "nope").error()
        // The server's reason string passes through unchanged as NetworkException.reason.
        assertEquals("INCORRECT_PASSWORD", (error as NetworkException).reason)
    }

    @Test
    fun workerSyncFillsJobsAndPipelines() {
        logIn("worker@example.com", "pass1234")
        val db = DatabaseHelper.database
        // The job query runs on the io scheduler and blocks for its result; idleUntil retries
        // until both jobs and pipelines are present.
        assertTrue(AppHarness.idleUntil { db.jobStore().loadJobs(false).subscribeOn(Schedulers.io()).blockingGet().isNotEmpty() && db.pipelineStore().observePipelines().blockingFirst().isNotEmpty() })
    }

    @Test
    fun managerSyncFillsTheManagerTables() {
        logIn("manager@example.com", "manage1234")
        val db = DatabaseHelper.database
        // All three manager tables must be filled before the check passes.
        assertTrue(AppHarness.idleUntil {
            db.mgrJobStore().observeJobs().blockingFirst().isNotEmpty() && db.mgrWorkerStore().observeWorkers().blockingFirst().isNotEmpty()
                    && db.mgrCrewStore().observeCrews().blockingFirst().isNotEmpty()
        })
    }

    @Test
    fun responsesMoveTheNetworkQualityAndAFailureGivesNone() {
        logIn("worker@example.com", "pass1234")
        // the sync after login ends with the pipelines; its answers would move the quality again
        assertTrue(AppHarness.idleUntil { AppHarness.server.requests().contains("POST user/wkr-1/pipeline") })
        // A short idle lets the last answers arrive, so the quality read next is not moved again
        // by them.
        AppHarness.idleUntil(300)
        assertTrue(NetworkQualityMonitor.currentQuality != ConnectionQuality.NONE)
        // nothing answers on port 1: the app's client is rebuilt for it (a new token rebuilds it)
        DeploymentEnvironment.customTier = "http://127.0.0.1:1/v1/"
        // updateApi(null) rebuilds the client so it picks up the new tier URL.
        BlueCrewApi.updateApi(null)
        BlueCrewApi.getUserStatus(SessionManager.currentUser!!).error()
        // A failed request sets the quality to NONE.
        assertEquals(ConnectionQuality.NONE, NetworkQualityMonitor.currentQuality)
        AppHarness.pointAtServer()
        // The real server and the user's token come back, so later tests start from a working
        // client.
        BlueCrewApi.updateApi(SessionManager.currentUser!!.authToken)
    }
}
