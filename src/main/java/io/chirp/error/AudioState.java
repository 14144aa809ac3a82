package io.chirp.error;

/**
 * The states of the Chirp SDK.
 */
public enum AudioState {

    ConnectNotCreated,
    AudioStateStopped,
    AudioStatePaused,
    AudioStateRunning,
    AudioStateSending,
    AudioStateReceiving;

    /**
     * Returns a corresponding audio state from a Byte, or null for an unknown code.
     */
    public static AudioState fromByte(byte code) {
        // The mapping is explicit, so reordering the constants does not change it. Any other byte,
        // including negatives, returns null, and callers must check for that.
        switch (code) {
            case 0:
                return ConnectNotCreated;
            case 1:
                return AudioStateStopped;
            case 2:
                return AudioStatePaused;
            case 3:
                return AudioStateRunning;
            case 4:
                return AudioStateSending;
            case 5:
                return AudioStateReceiving;
            default:
                return null;
        }
    }
}
