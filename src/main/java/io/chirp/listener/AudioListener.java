package io.chirp.listener;

/**
 * Listen for events relating to the Chirp SDK and audio events. These methods are notified when
 * audio transmission or reception events occur.
 */
public interface AudioListener {
    /**
     * Defines what should happen when data is received.
     *
     * @param payload  The payload of data received.
     * @param channels The number of channels associated with the received data.
     */
    void onReceived(byte[] payload, byte channels);

    /**
     * Defines what should happen when data is being received.
     *
     * @param channels The number of channels that are being received.
     */
    void onReceiving(byte channels);

    /**
     * Defines what should happen when data is being sent.
     *
     * @param payload  The payload of data being sent.
     * @param channels The number of channels being used to send the data.
     */
    void onSending(byte[] payload, byte channels);

    /**
     * Defines what should happen when data is sent.
     *
     * @param payload  The payload of data sent.
     * @param channels The number of channels used to send the data.
     */
    void onSent(byte[] payload, byte channels);

    /**
     * Defines what should happen when the state of the Chirp SDK changes.
     *
     * @param oldState The old SDK state.
     * @param newState The new SDK state.
     */
    void onStateChanged(byte oldState, byte newState);

    /**
     * Defines what things should be done when the music stream volume is updated.
     *
     * @param old  The previous volume level.
     * @param new_ The new, updated volume level.
     */
    void onVolumeChanged(int old, int new_);
}
