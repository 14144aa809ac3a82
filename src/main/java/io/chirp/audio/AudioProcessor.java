package io.chirp.audio;

/**
 * Processor for audio streams.
 */
public interface AudioProcessor {

    /**
     * This method might be used to do some mutations on a stream of audio.
     *
     * @param audio Bytes of audio
     * @return Bytes of audio
     */
    byte[] process(byte[] audio);

    /**
     * This method might be used to do something with a stream of audio post-mutation.
     *
     * @param audio Bytes of audio
     */
    void output(byte[] audio);

}
