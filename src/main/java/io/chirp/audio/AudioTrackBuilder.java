package io.chirp.audio;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Build;

/**
 * Wraps the AudioTrack object with a builder interface for easier configuration.
 */
public class AudioTrackBuilder {

    private int sampleRate;
    private int bufferSize;
    private int contentType;
    private int usage;
    private int legacyStreamType;
    private int encoding;
    private int channelMask;

    /**
     * Selects the first sample rate, highest first, for which the device reports a valid
     * recording buffer size.
     *
     * @return AudioTrackBuilder Returns itself to support the builder pattern.
     */
    public AudioTrackBuilder detectSampleRate() {
        // Rates are tried from highest to lowest, so the highest rate the device accepts wins. The
        // probe uses the recording API, so the chosen rate must suit input as well as playback.
        int[] validSampleRates = new int[]{48000, 44100, 22050, 16000, 11025, 8000};
        for (int sampleRate : validSampleRates) {
            int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
            // getMinBufferSize returns a negative error code for unsupported settings. If no rate
            // passes, sampleRate keeps its previous value, which is 0 on a new builder.
            if (bufferSize > 0) {
                this.sampleRate = sampleRate;
                return this;
            }
        }
        return this;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    /**
     * Sets various configuration values on the audio track player.
     *
     * @return AudioTrackBuilder Returns itself to support the builder pattern.
     */
    public AudioTrackBuilder configure() {
        // Detection is repeated here, so the buffer size below is always computed for the rate
        // actually in use.
        this.detectSampleRate();
        this.contentType = AudioAttributes.CONTENT_TYPE_MUSIC;
        this.usage = AudioAttributes.USAGE_MEDIA;
        this.legacyStreamType = AudioManager.STREAM_MUSIC;
        this.encoding = AudioFormat.ENCODING_PCM_16BIT;
        this.channelMask = AudioFormat.CHANNEL_OUT_MONO;
        this.bufferSize = AudioTrack.getMinBufferSize(
                this.sampleRate,
                this.channelMask,
                this.encoding
        );
        return this;
    }

    /**
     * Builds and returns an AudioTrack object with all applied configuration.
     */
    public AudioTrack createAudioTrack() {
        // The AudioAttributes and AudioFormat builders exist from API 21. Older devices take the
        // stream-type constructor with the same rate, mask, encoding and buffer size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(contentType)
                    .setUsage(usage)
                    .setLegacyStreamType(legacyStreamType)
                    .build();
            AudioFormat audioFormat = new AudioFormat.Builder()
                    .setSampleRate(sampleRate)
                    .setEncoding(encoding)
                    .setChannelMask(channelMask)
                    .build();
            return new AudioTrack(
                    audioAttributes,
                    audioFormat,
                    bufferSize,
                    AudioTrack.MODE_STREAM,
                    AudioManager.AUDIO_SESSION_ID_GENERATE
            );
        } else {
            return new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    this.sampleRate,
                    this.channelMask,
                    this.encoding,
                    this.bufferSize,
                    AudioTrack.MODE_STREAM
            );
        }
    }
}
