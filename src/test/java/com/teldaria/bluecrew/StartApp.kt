package com.teldaria.bluecrew

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start (README): the stand-in server on a free loopback port, the app pointed at it, App and MainActivity run by
 * Robolectric, and what the screen shows printed. The host's part only.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        AppHarness.pointAtServer()
        val activity = AppHarness.launch()
        AppHarness.idleUntil(3_000)
        println("Stand-in server: " + AppHarness.server.baseUrl())
        println("Screen: " + activity.window.decorView.let { AppHarness.screenTexts(it) }.joinToString(" | "))
    }
}
