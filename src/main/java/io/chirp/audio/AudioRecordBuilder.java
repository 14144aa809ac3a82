package io.chirp.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Implements a builder pattern for an audio recorder.
 */
public class AudioRecordBuilder {

    private int sampleRate;
    private int bufferSize;
    private int audioSource;
    private int channelConfig;
    private int audioFormat;

    /**
     * Returns the minimum required buffer size for the successful creation of an AudioRecord
     * object, in byte units.
     *
     * @return int Minimum buffer size in bytes.
     */
    public int getBufferSize() {
        return this.bufferSize;
    }

    /**
     * Set the audio sample rate for recording.
     *
     * @param sampleRate The audio sample rate in Hz.
     * @return AudioRecordBuilder Returns itself to support the builder pattern.
     */
    public AudioRecordBuilder setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    /**
     * Configures the audio recorder to use the following settings.
     *
     * @return AudioRecordBuilder Returns itself to support the builder pattern.
     */
    public AudioRecordBuilder configure() {
        // setSampleRate must be called first, because the buffer size comes from the current rate.
        // With the default 0, getMinBufferSize returns a negative error code instead of a size.
        this.audioSource = MediaRecorder.AudioSource.MIC;
        this.channelConfig = AudioFormat.CHANNEL_IN_MONO;
        this.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        this.bufferSize = AudioRecord.getMinBufferSize(
                this.sampleRate,
                this.channelConfig,
                this.audioFormat
        );
        return this;
    }

    /**
     * Creates, returns and configures an AudioRecord.
     */
    public AudioRecord createAudioRecord() {
        // This uses the fields as they stand, so configure() must have run after setSampleRate().
        return new AudioRecord(
                this.audioSource,
                this.sampleRate,
                this.channelConfig,
                this.audioFormat,
                this.bufferSize
        );
    }
}
