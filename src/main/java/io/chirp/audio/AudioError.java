package io.chirp.audio;

/**
 * Standard errors reported by the audio input and output system.
 */
public class AudioError {

    private int errorCode;
    private String errorMessage;

    /**
     * Creates an audio error.
     *
     * @param errorCode    The error code returned by the audio system.
     * @param errorMessage Human-friendly error message describing the event.
     */
    public AudioError(int errorCode, String errorMessage) {
        // ChirpError matches this code against ErrorCode values, and any code without a match
        // becomes the unknown error.
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }
}
