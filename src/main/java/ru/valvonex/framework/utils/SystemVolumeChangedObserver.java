/*
 * Watches system settings for changes to the music stream volume, maps the new stream index
 * through a piecewise curve to a 0–1 level, and passes that level to every registered listener;
 * setSystemVolumeLevel runs the inverse curve to write a level back to the stream. start() must
 * run before anything is observed: it requests audio focus, caches the current index and registers
 * the content observer, and stop() undoes both. Both directions share the cached index
 * mVolumeStreamValue, so a write made here is not reported to listeners when the system then
 * reports that same index. Writes happen only while mHasAudioFocus is set.
 */
package ru.valvonex.framework.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

import java.util.Collection;
import java.util.Collections;
import java.util.WeakHashMap;

/**
 * Обозревает изменение системной громкости для ручной регулировки громкости плеера.
 */
public class SystemVolumeChangedObserver extends ContentObserver implements AudioManager.OnAudioFocusChangeListener {


    /**
     * Coefficients of the upper curve segment 0.019 * (e^(4x) - 1); at x = 0.7 it gives about
     * 0.293, close to the 0.3 anchor, and at x = 1 it gives about 1.02, which the clamp to 1
     * covers.
     */
    private static final float VOLUME_MUTE_FUNC_COEFF_1 = 0.019F;
    private static final float VOLUME_MUTE_FUNC_COEFF_2 = 4.0F;

    /**
     * Joint of the two segments: stream fraction 0.7 maps to level 0.3, and the lower segment is a
     * straight line of slope 0.3 / 0.7 through the origin.
     */
    private static final float VOLUME_MUTE_FUNC_X_ANCHOR_POINT = 0.7F;
    private static final float VOLUME_MUTE_FUNC_Y_ANCHOR_POINT = 0.3F;

    /**
     * Gates setSystemVolumeLevel; start, stop and the focus callback write it, and volatile makes
     * each write visible to other threads.
     */
    private volatile boolean mHasAudioFocus = false;

    private final AudioManager mAudioManager;
    /**
     * Read once in the constructor; onChange divides by it and setSystemVolumeLevel multiplies by
     * it.
     */
    private final int mMaxValue;
    /**
     * Last stream index seen or written; both directions compare against it to skip unchanged
     * values.
     */
    private int mVolumeStreamValue;
    private final Context mContext;

    /**
     * Weak keys mean the set does not keep listeners alive, and adding an equal listener twice
     * stores it once.
     */
    private final Collection<OnSystemVolumeChangedListener> mListeners = Collections.newSetFromMap(new WeakHashMap<OnSystemVolumeChangedListener, Boolean>());

    public SystemVolumeChangedObserver(Context context) {
        // Handler() binds to the constructing thread's Looper, so that thread must have one, and
        // onChange is delivered on it.
        super(new Handler());
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mContext = context;
        mAudioManager = audioManager;
        mMaxValue = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * A null listener is ignored.
     */
    public void registerListener(OnSystemVolumeChangedListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(OnSystemVolumeChangedListener listener) {
        mListeners.remove(listener);
    }

    public void start() {
        // mHasAudioFocus is set to true below whatever this request returns.
        mAudioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        // Cached before the observer is registered, so the first onChange compares against the
        // index current at start.
        mVolumeStreamValue = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Observes all of Settings.System and its descendants, so unrelated setting changes also
        // call onChange; the index comparison there filters them out.
        mContext.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this);
        mHasAudioFocus = true;
    }

    public void stop() {
        mContext.getContentResolver().unregisterContentObserver(this);
        mAudioManager.abandonAudioFocus(this);
        mHasAudioFocus = false;
    }

    private void notifySystemVolumeChanged(float volume) {
        // Listeners are called from an array built from the set rather than from the set itself,
        // and null entries are skipped.
        final OnSystemVolumeChangedListener[] array = ArrayUtils.toArray(mListeners,
                OnSystemVolumeChangedListener.class);
        for (OnSystemVolumeChangedListener listener : array) {
            if (listener != null) {
                listener.onSystemVolumeChanged(volume);
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Other focus changes, such as transient losses, leave the flag as it is.
        if (AudioManager.AUDIOFOCUS_LOSS == focusChange) {
            mHasAudioFocus = false;
        } else if (AudioManager.AUDIOFOCUS_GAIN == focusChange) {
            mHasAudioFocus = true;
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        final int volumeStreamValue = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volumeStreamValue != mVolumeStreamValue) {
            mVolumeStreamValue = volumeStreamValue;

            // Example: index 10 of max 15 gives 0.667, below 0.7, so the level is 0.667 * 0.3 /
            // 0.7 = 0.286; the two lines below truncate it to 0.28.
            final float volumeFraction = (float) mVolumeStreamValue / mMaxValue;
            final float muteFuncValue = volumeFromProgress(volumeFraction);
            final int percentage = (int) (muteFuncValue * 100);
            notifySystemVolumeChanged(percentage / 100f);
        }
    }

    /**
     * Maps a stream fraction to a listener level: clamps to 0 and 1, linear below 0.7, exponential
     * above.
     */
    private float volumeFromProgress(float progress) {
        final float result;
        if (progress <= 0F) {
            result = 0F;
        } else if (progress >= 1F) {
            result = 1F;
        } else if (progress < VOLUME_MUTE_FUNC_X_ANCHOR_POINT) {
            result = (progress * VOLUME_MUTE_FUNC_Y_ANCHOR_POINT) / VOLUME_MUTE_FUNC_X_ANCHOR_POINT;
        } else {
            result = (float) (VOLUME_MUTE_FUNC_COEFF_1 * (Math.exp(VOLUME_MUTE_FUNC_COEFF_2 * progress) - 1));
        }
        return result;
    }

    /**
     * Inverse of volumeFromProgress. Example: level 0.5 is at least 0.3, so ln(1 + 0.5 / 0.019) /
     * 4 = 0.827; level 0.2 gives 0.7 * 0.2 / 0.3 = 0.467.
     */
    private float progressFromVolume(float volume) {
        final float result;
        if (volume <= 0F) {
            result = 0F;
        } else if (volume >= 1F) {
            result = 1F;
        } else if (volume < VOLUME_MUTE_FUNC_Y_ANCHOR_POINT) {
            result = VOLUME_MUTE_FUNC_X_ANCHOR_POINT * volume / VOLUME_MUTE_FUNC_Y_ANCHOR_POINT;
        } else {
            result = (float) (Math.log(1 + volume / VOLUME_MUTE_FUNC_COEFF_1) / VOLUME_MUTE_FUNC_COEFF_2);
        }
        return result;
    }

    public void setSystemVolumeLevel(float volume) {
        if (mHasAudioFocus) {

            final float progress = progressFromVolume(volume);
            // Truncates, so with max 15 a progress of 0.827 gives 12.4, which becomes index 12.
            final int volumeValue = (int) (mMaxValue * progress);

            if (volumeValue != mVolumeStreamValue) {
                mVolumeStreamValue = volumeValue;
                // Flags 0 means the system shows no volume UI and plays no sound for this change.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        mVolumeStreamValue,
                        0);
            }
        }
    }

    /**
     * Receives levels from 0 to 1, truncated to two decimal places.
     */
    public interface OnSystemVolumeChangedListener {

        void onSystemVolumeChanged(float volume);
    }
}
