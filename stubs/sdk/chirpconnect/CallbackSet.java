// Stand-in for the Chirp connect SDK's chirpconnect.CallbackSet (not served): the callbacks the SDK calls.
package chirpconnect;

public interface CallbackSet {
    void received(byte[] payload, byte channels);

    void receiving(byte channels);

    void sending(byte[] payload, byte channels);

    void sent(byte[] payload, byte channels);

    void stateChanged(byte old, byte new_);
}
