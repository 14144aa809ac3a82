package io.chirp.error;

import chirpconnect.SDKError;

import io.chirp.audio.AudioError;

/**
 * A wrapper class to standardise errors between the SDK and Java.
 */
public class ChirpError {

    private ErrorCode errorCode;
    private String message;

    /**
     * Creates a new Java SDK error from the one received from the SDK.
     *
     * @param sdkError The error that was returned from the SDK.
     */
    public ChirpError(SDKError sdkError) {
        this.message = sdkError.error();
        this.errorCode = findErrorCode(sdkError.errorCode());
    }

    /**
     * Creates a new Java SDK error based on an error from the application.
     *
     * @param errorCode The error code as specified in the Java SDK.
     * @param message   The error message.
     */
    public ChirpError(ErrorCode errorCode, String message) {
        this.message = message;
        this.errorCode = errorCode;
    }

    /**
     * Creates a new Java SDK error from an audio error.
     *
     * @param audioError Audio error object from the audio system.
     */
    public ChirpError(AudioError audioError) {
        // Audio system codes share the ErrorCode numbering and go through the same lookup as SDK
        // codes.
        this.message = audioError.getErrorMessage();
        this.errorCode = findErrorCode(audioError.getErrorCode());
    }

    /**
     * This is a linear search over all constants. A code with no match, such as 3 or 101, becomes
     * CHIRP_CONNECT_UNKNOWN_ERROR and the original number is lost.
     */
    private ErrorCode findErrorCode(int code) {
        for (ErrorCode errorCode : ErrorCode.values()) {
            if (errorCode.getValue() == code) {
                return errorCode;
            }
        }
        return ErrorCode.CHIRP_CONNECT_UNKNOWN_ERROR;
    }

    /**
     * Get the error message.
     */
    public String getMessage() {
        return message;
    }
}
