/*
 * Hooks a Chirp audio connection onto a Conductor controller's lifecycle and passes received bytes
 * to dataCallback. startListening asks for microphone permission, then creates and configures the
 * connection once, and starts it only while the controller is attached. Setting transmission calls
 * scheduleSending, which resends on a timer scaled by payload length or sends once as soon as the
 * connection runs. The single subscription field holds the active send timer and is disposed on
 * each reschedule, on stop and on close. Detach stops but keeps the connection; view destruction
 * closes and drops it, so the next start builds a new one.
 */
package com.teldaria.bluecrew.ui.base.lifecycle

import android.view.View
import com.bluelinelabs.conductor.Controller
import com.teldaria.bluecrew.AppGlobals
import com.teldaria.bluecrew.data.util.observeOnMainThread
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.domain.chat.logDebug
import com.teldaria.bluecrew.domain.permissions.Permission
import io.chirp.connect.ChirpConnect as ChirpConnection
import com.teldaria.bluecrew.ui.base.extensions.requestPermissions
import com.crashlytics.android.Crashlytics
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates

class ChirpLifecycleListener(
        transmission: Transmission? = null,
        private var startOnAttach: Boolean = true,
        private val dataCallback: ((ChirpConnection, ByteArray) -> Unit)? = null,
        private val stateCallback: ((ChirpConnection, io.chirp.error.ChirpError) -> Unit)? = null
) : LifecycleBaseController(),
        io.chirp.listener.AudioListener {

    // Reschedules sending whenever a different transmission is set.
    var transmission: Transmission? by Delegates.observable(transmission) { _, oldValue, newValue ->
        if (oldValue != newValue) scheduleSending()
    }

    /**
     * Created in startListening and reused across detach and attach; only closeConnection sets it
     * back to null.
     */
    private var connection: ChirpConnection? = null

    /**
     * Holds the current send stream from scheduleSending; disposed before each replacement, on
     * stop and on close.
     */
    private var subscription: Disposable? = null

    fun startListening(controller: Controller) {
        // Set before the permission request so later attach callbacks restart listening even when
        // built with startOnAttach false.
        startOnAttach = true
        controller.requestPermissions(Permission.RECORD_AUDIO) { allowed ->
            if (allowed == false) {
                // On denial, any existing connection is closed and dropped, so a later grant
                // builds a new one.
                closeConnection()
                return@requestPermissions
            }

            val connection = connection ?: ChirpConnection(AppGlobals.getAppContext(), "YOUR_CHIRP_APP_KEY", "YOUR_CHIRP_APP_SECRET").also {
                this.connection = it
            }

            // A new connection must be configured before starting; the listener is registered and
            // the start happens only in the config success callback, while a config error goes to
            // stateCallback.
            if (connection.state == io.chirp.error.AudioState.ConnectNotCreated) {
                connection.setConfig("YOUR_CHIRP_CONFIG", {
                    connection.setListener(this)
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
        subscription?.dispose()
        connection?.stop()
    }

    override fun onVolumeChanged(first: Int, second: Int) {
    }

    override fun onStateChanged(first: Byte, second: Byte) {
    }

    override fun onReceived(bytes: ByteArray?, len: Byte) {
        connection?.let { conn ->
            bytes?.let { receivedBytes ->
                dataCallback?.invoke(conn, receivedBytes)
            }
        }
    }

    override fun onReceiving(value: Byte) {
    }

    override fun onSending(bytes: ByteArray?, len: Byte) {
    }

    override fun onSent(bytes: ByteArray?, len: Byte) {
    }

    class Transmission(
            val data: ByteArray,
            val repeat: Boolean
    ) {
        /**
         * Equality ignores repeat, so assigning a Transmission with the same bytes but a different
         * repeat flag does not reschedule.
         */
        override fun equals(other: Any?) = other is Transmission && data.contentEquals(other.data)
        override fun hashCode() = data.contentHashCode()
    }

    override fun postCreateView(controller: Controller, view: View) {
        super.postCreateView(controller, view)
        // At this point state is CREATED, so startConnection does not start yet; postAttach calls
        // startListening again and the start happens then.
        if (startOnAttach) startListening(controller)
    }

    override fun postAttach(controller: Controller, view: View) {
        super.postAttach(controller, view)
        if (startOnAttach) startListening(controller)
    }

    /**
     * Stops without closing, so the connection is kept for reuse. The preDestroyView hook closes and drops it.
     */
    override fun preDetach(controller: Controller, view: View) {
        stopListening()
    }

    override fun preDestroyView(controller: Controller, view: View) {
        closeConnection()
    }

    private fun startConnection(connection: ChirpConnection) {
        // Starting needs both an attached controller and a configured connection; otherwise the
        // next postAttach retries.
        if (state == LifecycleState.ATTACHED) {
            if (connection.state != io.chirp.error.AudioState.ConnectNotCreated) {
                connection.start()
                scheduleSending()
            }
        }
    }

    private fun closeConnection() {
        subscription?.dispose()
        try {
            connection?.close()
        } catch (e: Exception) {
            // A failing close is logged, and the finally block still drops the reference.
            Crashlytics.logException(e)
        } finally {
            // Remove connection immediately from memory.
            connection = null
        }
    }

    private fun scheduleSending() {
        // Local copy lets the delegated property be smart-cast.
        val transmission = transmission
        subscription?.dispose()
        when {
            transmission == null -> {
                subscription = null
            }

            transmission.repeat -> {
                // Period is 1250 ms per payload byte, so 8 bytes resend every 10000 ms, and the
                // first send also waits one full period; ticks where the connection is not running
                // are only logged.
                subscription = Observable.interval(
                        transmission.data.size * 1250L,
                        TimeUnit.MILLISECONDS
                ).observeOnMainThread().subscribe(Consumer<Long> {
                    val connection = this.connection
                    if (connection?.state == io.chirp.error.AudioState.AudioStateRunning) {
                        this.connection?.send(transmission.data)
                    } else {
                        logDebug("cannot send, connectState: ${this.connection?.state}")
                    }
                }, SendErrorLogger)
            }

            else -> {
                val connection = this.connection
                if (connection?.state == io.chirp.error.AudioState.AudioStateRunning) {
                    // Sends at once when running; transmission stays set in this case.
                    this.connection?.send(transmission.data)
                } else {
                    // Polls every 100 ms until the connection runs and the controller is attached,
                    // then sends once.
                    subscription = Observable.interval(100L, TimeUnit.MILLISECONDS).filter(Predicate<Long> {
                        this.connection?.state == io.chirp.error.AudioState.AudioStateRunning
                    }).observeOnMainThread().filter(Predicate<Long> {
                        state == LifecycleState.ATTACHED
                    }).take(1L).subscribe(Consumer<Long> {
                        this.connection?.send(transmission.data)
                        // Clearing fires the observer, which disposes this finished stream and
                        // nulls subscription.
                        this@ChirpLifecycleListener.transmission = null
                    }, ConnectErrorLogger)
                }
            }
        }
    }

    private object SendErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            // Only errors accepted by reportNonNetworkError reach Crashlytics.
            if (t.reportNonNetworkError()) {
                Crashlytics.logException(t.fillInStackTrace())
            }
        }
    }

    /**
     * Same filtering as SendErrorLogger, used for the wait-then-send-once stream.
     */
    private object ConnectErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            if (t.reportNonNetworkError()) {
                Crashlytics.logException(t.fillInStackTrace())
            }
        }
    }
}
