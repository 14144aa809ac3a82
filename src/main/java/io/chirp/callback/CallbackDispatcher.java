/*
 * Receives SDK events through CallbackSet and passes each one to every AudioListener in the stored
 * list, in list order. Sent and received events first update the optional TransferCounter with the
 * payload size; the other events are only forwarded. The list is kept by reference, so later
 * changes the caller makes to it affect later dispatches.
 */
package io.chirp.callback;

import chirpconnect.CallbackSet;

import io.chirp.listener.AudioListener;
import io.chirp.util.TransferCounter;

import java.util.List;

/**
 * Implements the callback set from the SDK.
 */
public class CallbackDispatcher implements CallbackSet {

    private List<AudioListener> listeners;
    /**
     * Null when built with the list-only constructor, so each counting step checks it first.
     */
    private TransferCounter counter;

    /**
     * Creates a callback dispatcher to dispatch notifications to corresponding Chirp audio
     * listeners.
     *
     * @param listeners A list of audio listeners.
     */
    public CallbackDispatcher(List<AudioListener> listeners) {
        this.listeners = listeners;
    }

    /**
     * Use this constructor to have transfer sizes counted as well as dispatched.
     */
    public CallbackDispatcher(List<AudioListener> listeners, TransferCounter counter) {
        this.listeners = listeners;
        this.counter = counter;
    }

    private void notifyReceiving(byte channels) {
        for (AudioListener listener : this.listeners) {
            listener.onReceiving(channels);
        }
    }

    private void notifyStateChanged(byte old, byte new_) {
        for (AudioListener listener : this.listeners) {
            listener.onStateChanged(old, new_);
        }
    }

    private void notifySending(byte[] payload, byte channels) {
        for (AudioListener listener : this.listeners) {
            listener.onSending(payload, channels);
        }
    }

    private void notifySent(byte[] payload, byte channels) {
        if (this.counter != null) {
            this.counter.countSent(payload.length);
        }
        for (AudioListener listener : this.listeners) {
            listener.onSent(payload, channels);
        }
    }

    /**
     * A null payload is counted as 0 bytes, and a 12-byte payload as 12; listeners still receive
     * the payload unchanged, null included.
     */
    private void notifyReceived(byte[] payload, byte channels) {
        if (this.counter != null) {
            int n;
            if (payload == null) {
                n = 0;
            } else {
                n = payload.length;
            }
            this.counter.countReceived(n);
        }
        for (AudioListener listener : this.listeners) {
            listener.onReceived(payload, channels);
        }
    }

    /**
     * Each override delegates to its notify method, so counting and fan-out stay in one place.
     */
    @Override
    public void received(byte[] payload, byte channels) {
        this.notifyReceived(payload, channels);
    }

    @Override
    public void receiving(byte channels) {
        this.notifyReceiving(channels);
    }

    @Override
    public void sending(byte[] payload, byte channels) {
        this.notifySending(payload, channels);
    }

    @Override
    public void sent(byte[] payload, byte channels) {
        this.notifySent(payload, channels);
    }

    @Override
    public void stateChanged(byte old, byte new_) {
        this.notifyStateChanged(old, new_);
    }

}
