package io.chirp.volume;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import io.chirp.listener.AudioListener;

import java.util.List;

/**
 * Broadcasts notifications when handset audio volume changes.
 */
public class VolumeObserver extends ContentObserver {

    private List<AudioListener> listeners;
    private AudioManager audioManager;
    private int lastVolume;

    /**
     * Creates a volume observer instance that will notify the given listeners when the audio music
     * volume is changed on the device.
     *
     * @param handler   A handler.
     * @param context   An application context.
     * @param listeners The Chirp audio listeners to notify.
     */
    public VolumeObserver(Handler handler, Context context, List<AudioListener> listeners) {
        super(handler);
        this.listeners = listeners;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The baseline is taken at construction, so the first change reported is relative to the
        // volume at this moment.
        this.lastVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        int newVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // onChange may fire without the music volume moving. Only a real difference reaches
        // listeners, old value first.
        if (lastVolume != newVolume) {
            for (AudioListener listener : this.listeners) {
                listener.onVolumeChanged(lastVolume, newVolume);
            }
            // This is updated after notifying, so every listener sees the same old value.
            lastVolume = newVolume;
        }
    }
}
