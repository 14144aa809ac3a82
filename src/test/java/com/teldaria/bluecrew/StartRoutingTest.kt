/*
 * With the server pointed at and no login, launching MainActivity must settle with the login
 * landing controller on top of the router's back stack.
 */
package com.teldaria.bluecrew

import com.teldaria.bluecrew.ui.screens.login2.Login2Controller
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start and routing from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class StartRoutingTest {
    @Test
    fun aFreshInstallReachesTheLoginLanding() {
        AppHarness.pointAtServer()
        val activity = AppHarness.launch()
        assertTrue(AppHarness.idleUntil { activity.router.backstack.last().controller() is Login2Controller })
    }
}
