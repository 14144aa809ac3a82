// Stand-in for the Chirp connect SDK's connection (not served): a plain audio-device stand-in, no audio; a sent payload reaches the listener as a received one.
package io.chirp.connect

import android.content.Context
import io.chirp.error.AudioState
import io.chirp.error.ChirpError
import io.chirp.listener.AudioListener

class ChirpConnect(context: Context, key: String, secret: String) {
    var state = AudioState.ConnectNotCreated
        private set
    private var eventListener: AudioListener? = null

    fun setConfig(config: String, onSuccess: () -> Unit, onError: (ChirpError) -> Unit) {
        moveTo(AudioState.AudioStateStopped)
        onSuccess()
    }

    fun setListener(listener: AudioListener) {
        eventListener = listener
    }

    fun start() = moveTo(AudioState.AudioStateRunning)

    fun stop() = moveTo(AudioState.AudioStateStopped)

    fun send(payload: ByteArray) {
        eventListener?.onSending(payload, 0)
        eventListener?.onSent(payload, 0)
        eventListener?.onReceiving(0)
        eventListener?.onReceived(payload, 0)
    }

    fun close() {
        moveTo(AudioState.ConnectNotCreated)
        eventListener = null
    }

    private fun moveTo(newState: AudioState) {
        val oldState = state
        state = newState
        eventListener?.onStateChanged(oldState.ordinal.toByte(), newState.ordinal.toByte())
    }
}
