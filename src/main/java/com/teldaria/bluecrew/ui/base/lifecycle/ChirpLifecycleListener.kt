package com.teldaria.bluecrew.ui.base.lifecycle

import android.view.View
import com.a.a.d
import com.teldaria.bluecrew.AppGlobals
import com.teldaria.bluecrew.data.util.observeOnMainThread
import com.teldaria.bluecrew.domain.chat.NetworkErrors
import com.teldaria.bluecrew.domain.chat.logDebug
import com.teldaria.bluecrew.domain.permissions.Permission
import com.teldaria.bluecrew.ui.base.dialog.ChirpConnection
import com.teldaria.bluecrew.ui.base.extensions.requestPermissions
import com.crashlytics.android.Crashlytics
import io.reactivex.Observable
import io.reactivex.b.c
import io.reactivex.c.f
import io.reactivex.c.m
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates

class ChirpLifecycleListener(
        transmission: Transmission? = null,
        private var startOnAttach: Boolean = true,
        private val dataCallback: ((ChirpConnection, ByteArray) -> Unit)? = null,
        private val stateCallback: ((ChirpConnection, io.chirp.a.d.a_2) -> Unit)? = null
) : LifecycleBaseController(),
        io.chirp.a.c.a_2 {

    // Reschedules sending whenever a different transmission is set.
    var transmission: Transmission? by Delegates.observable(transmission) { _, oldValue, newValue ->
        if (oldValue != newValue) scheduleSending()
    }

    private var connection: ChirpConnection? = null

    private var subscription: c? = null

    fun startListening(controller: d) {
        // Set so that later attach hooks restart listening.
        startOnAttach = true
        controller.requestPermissions(Permission.RECORD_AUDIO) { allowed ->
            if (allowed == false) {
                closeConnection()
                return@requestPermissions
            }

            // Built once, then reused until closeConnection clears it.
            val connection = connection ?: ChirpConnection(AppGlobals.getAppContext(), "YOUR_CHIRP_APP_KEY", "YOUR_CHIRP_APP_SECRET").also {
                this.connection = it
            }

            if (connection.a() == io.chirp.a.d.c.ConnectNotCreated) {
                connection.a("YOUR_CHIRP_CONFIG", {
                    connection.a(this)
                    startConnection(connection)
                }) {
                    stateCallback?.invoke(connection, it)
                }
            } else {
                startConnection(connection)
            }
        }
    }

    fun stopListening() {
        subscription?.F_()
        connection?.c()
    }

    override fun a(first: Int, second: Int) {
    }

    override fun a(first: Byte, second: Byte) {
    }

    /**
     * Data is passed on only while a connection exists and bytes is non-null. len is not used.
     */
    override fun c(bytes: ByteArray?, len: Byte) {
        connection?.let { conn ->
            bytes?.let { receivedBytes ->
                dataCallback?.invoke(conn, receivedBytes)
            }
        }
    }

    override fun a(value: Byte) {
    }

    override fun a(bytes: ByteArray?, len: Byte) {
    }

    override fun b(bytes: ByteArray?, len: Byte) {
    }

    class Transmission(
            val data: ByteArray,
            val repeat: Boolean
    ) {
        /**
         * Equality and hash use only the data bytes, so swapping in a transmission with the same
         * bytes but a different repeat flag does not reschedule.
         */
        override fun equals(other: Any?) = other is Transmission && data.contentEquals(other.data)
        override fun hashCode() = data.contentHashCode()
    }

    override fun a(controller: d, view: View) {
        super.a(controller, view)
        if (startOnAttach) startListening(controller)
    }

    override fun b(controller: d, view: View) {
        super.b(controller, view)
        if (startOnAttach) startListening(controller)
    }

    /**
     * Stops without closing, so the connection is kept for reuse. The d hook closes and drops it.
     */
    override fun c(controller: d, view: View) {
        stopListening()
    }

    override fun d(controller: d, view: View) {
        closeConnection()
    }

    private fun startConnection(connection: ChirpConnection) {
        // Nothing starts unless the listener is ATTACHED.
        if (state == LifecycleState.ATTACHED) {
            if (connection.a() != io.chirp.a.d.c.ConnectNotCreated) {
                connection.b()
                scheduleSending()
            }
        }
    }

    /**
     * Errors from close are only logged. The connection is always cleared, so the next
     * startListening builds a new one.
     */
    private fun closeConnection() {
        subscription?.F_()
        try {
            connection?.close()
        } catch (e: Exception) {
            Crashlytics.logException(e)
        } finally {
            // Remove connection immediately from memory.
            connection = null
        }
    }

    private fun scheduleSending() {
        val transmission = transmission
        // Any earlier schedule is dropped first, so at most one is active.
        subscription?.F_()
        when {
            transmission == null -> {
                subscription = null
            }

            transmission.repeat -> {
                // The period grows with payload size: 4 bytes gives 4 * 1250 = 5000 ms between
                // sends, and the first send comes one period after scheduling.
                subscription = observeOnMainThread(Observable.interval(
                        transmission.data.size * 1250L,
                        TimeUnit.MILLISECONDS
                )).a(f<Long> {
                    val connection = this.connection
                    // A tick that finds the connection not AudioStateRunning is skipped and
                    // logged, and the interval keeps running.
                    if (connection?.a() == io.chirp.a.d.c.AudioStateRunning) {
                        this.connection?.a(transmission.data)
                    } else {
                        logDebug("cannot send, connectState: ${this.connection?.a()}")
                    }
                }, SendErrorLogger)
            }

            else -> {
                val connection = this.connection
                if (connection?.a() == io.chirp.a.d.c.AudioStateRunning) {
                    this.connection?.a(transmission.data)
                } else {
                    // Polls every 100 ms until the connection is AudioStateRunning and the
                    // listener is ATTACHED, then sends once.
                    subscription = observeOnMainThread(Observable.interval(100L, TimeUnit.MILLISECONDS).a(m<Long> {
                        this.connection?.a() == io.chirp.a.d.c.AudioStateRunning
                    })).a(m<Long> {
                        state == LifecycleState.ATTACHED
                    }).a(1L).a(f<Long> {
                        this.connection?.a(transmission.data)
                        // Clearing transmission re-runs scheduleSending through the null branch,
                        // which sets subscription to null, so this send is not repeated.
                        this@ChirpLifecycleListener.transmission = null
                    }, ConnectErrorLogger)
                }
            }
        }
    }

    private object SendErrorLogger : f<Throwable> {
        override fun a(t: Throwable) {
            if (NetworkErrors.reportNonNetworkError(t)) {
                Crashlytics.logException(t.fillInStackTrace())
            }
        }
    }

    private object ConnectErrorLogger : f<Throwable> {
        override fun a(t: Throwable) {
            if (NetworkErrors.reportNonNetworkError(t)) {
                Crashlytics.logException(t.fillInStackTrace())
            }
        }
    }
}
