/*
 * Maps a measured speed in kbps onto one of five quality levels and passes each measurement to the
 * registered listeners. updateKbps is the single entry point: it classifies the value, stores it
 * in currentQuality, calls each listener and logs an analytics event. Calls from other threads are
 * posted to the main looper, so this state is only written there.
 */
package com.teldaria.bluecrew.domain.services

import android.os.Handler
import android.os.Looper
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.domain.chat.logDebug
import com.teldaria.bluecrew.domain.chat.logUiAction
import com.teldaria.bluecrew.ui.base.extensions.isMainThread

// Tracks the connection quality derived from measured network speed and notifies listeners on the main thread.
object NetworkQualityMonitor {
    interface QualityListener {
        fun onQualityChanged(quality: ConnectionQuality, kbps: Double)
    }

    /**
     * Reads EXCELLENT until the first updateKbps call has run.
     */
    var currentQuality = ConnectionQuality.EXCELLENT
        private set
    val listeners = mutableListOf<QualityListener>()

    enum class ConnectionQuality(val kbpsThreshold: Double) {
        NONE(Double.MIN_VALUE),
        POOR(0.0),
        MODERATE(150.0),
        GOOD(550.0),
        EXCELLENT(2000.0);

        companion object {
            /**
             * Comparisons are strict and checked from the top: 600 gives GOOD, exactly 550 gives
             * MODERATE, and 0 or any negative value gives NONE, whose own threshold is never
             * compared.
             */
            fun fromKbps(kbps: Double): ConnectionQuality {
                return when {
                    kbps > EXCELLENT.kbpsThreshold -> EXCELLENT
                    kbps > GOOD.kbpsThreshold -> GOOD
                    kbps > MODERATE.kbpsThreshold -> MODERATE
                    kbps > POOR.kbpsThreshold -> POOR
                    else -> NONE
                }
            }
        }
    }

    fun updateKbps(kbps: Double) {
        if (isMainThread()) {
            val quality = ConnectionQuality.fromKbps(kbps)
            currentQuality = quality
            logDebug(
                    "updateKbps quality: $quality, kbps: $kbps, listeners: $listeners"
            )
            // Listeners are called on every update, even when the quality level has not changed.
            for (listener in listeners) {
                listener.onQualityChanged(quality, kbps)
            }
            logUiAction(FirebaseEvent.NETWORK_SPEED.name, "value" to kbps)
        } else {
            // The work runs later on the main thread, so currentQuality still holds the old level
            // when this call returns.
            android.os.Handler(Looper.getMainLooper()).post {
                val quality = ConnectionQuality.fromKbps(kbps)
                currentQuality = quality
                logDebug(
                        "updateKbps quality: $quality, kbps: $kbps, listeners: $listeners"
                )
                for (listener in listeners) {
                    listener.onQualityChanged(quality, kbps)
                }
                logUiAction(FirebaseEvent.NETWORK_SPEED.name, "value" to kbps)
            }
        }
    }
}
