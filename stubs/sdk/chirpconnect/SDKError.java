// Stand-in for the Chirp connect SDK's chirpconnect.SDKError (not served): an error code and its message.
package chirpconnect;

public class SDKError {
    private final int code;
    private final String message;

    public SDKError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String error() {
        return message;
    }

    public int errorCode() {
        return code;
    }
}
