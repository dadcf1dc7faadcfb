/*
 * Process-wide singleton that decides which player an MP4 A/B test prefers, and wraps matching
 * media adapters so their lifecycle is reported under that variant. load reads the test name from
 * the app version info. When a name is present, a recognized player choice stored in preferences
 * sets the preference; when it is absent, the stored choice is removed and the preference is reset
 * to NOT_DEFINED. getPreferredPlayer and wrapMediaAdapter both use the field that load sets, so
 * load should run before adapters are wrapped; until then adapters pass through unwrapped.
 */
package ru.valvonex.framework.media.abtests;

import android.text.TextUtils;

import com.zendevia.asyncmvp.core.PreferencesManager;

import ru.valvonex.framework.media.base.MediaAdapter;
import ru.valvonex.framework.media.base.MediaPlayerAdapter;
import ru.valvonex.framework.media.base.PreferredPlayer;
import ru.valvonex.framework.media.base.PreferredPlayerProvider;
import ru.valvonex.framework.media.exoplayer.ExoPlayerAdapter;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.utils.L;

/**
 * <p>A/B test for MP4 player.
 */
public class AbTestMp4Player implements PreferredPlayerProvider {
    private static final String TAG = AbTestMp4Player.class.getSimpleName();
    private static final Object sLock = new Object();

    /** Preferences key. */
    private static final String PREF_AB_TEST_MP4_PLAYER = "pref_ab_test_exo_player_player";
    private static final String VAR_VALUE_EXO_PLAYER = "ExoPlayer_for_MP4";
    private static final String VAR_VALUE_MEDIA_PLAYER = "MediaPlayer_for_MP4";
    /** Variables names. */
    private static final String VAR_NAME_PLAYER = "Player";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile AbTestMp4Player sAbTestMp4Player = null;
    /**
     * Stays NOT_DEFINED until load finds both a test name and a recognized stored value.
     */
    private volatile PreferredPlayer mPreferredPlayer = PreferredPlayer.NOT_DEFINED;

    private AbTestMp4Player() {
    }

    public static AbTestMp4Player getInstance() {
        if (sAbTestMp4Player == null) {
            synchronized (sLock) {
                if (sAbTestMp4Player == null) {
                    sAbTestMp4Player = new AbTestMp4Player();
                }
            }
        }
        return sAbTestMp4Player;
    }

    public static void recordViewEvent() {
    }

    public static void recordSelected(PreferredPlayer preferredPlayer) {
    }

    public static void recordStarted(PreferredPlayer preferredPlayer) {
    }

    public static void recordStopped(PreferredPlayer preferredPlayer, int lastPosition, boolean isFinished) {
    }

    public static void recordError(PreferredPlayer preferredPlayer, String errorDescription, boolean startedPlaying) {
    }

    /**
     * For example, a non-empty test name with MediaPlayer_for_MP4 stored (in any letter case)
     * selects STANDARD_PLAYER. With an unrecognized or missing stored value, the current
     * preference is left unchanged.
     */
    public AbTestMp4Player load(VersionInfo appVersion) {
        final String testName = appVersion != null ? appVersion.abtest_exoplayer_for_mp4 : null;
        if (!TextUtils.isEmpty(testName)) {

            final PreferencesManager prefs = PreferencesManager.getInst();
            final String playerStr = prefs.get(PREF_AB_TEST_MP4_PLAYER, null);

            PreferredPlayer preferredPlayer = null;
            if (VAR_VALUE_MEDIA_PLAYER.equalsIgnoreCase(playerStr)) {
                preferredPlayer = PreferredPlayer.STANDARD_PLAYER;
            } else if (VAR_VALUE_EXO_PLAYER.equalsIgnoreCase(playerStr)) {
                preferredPlayer = PreferredPlayer.EXO_PLAYER;
            }

            if (preferredPlayer != null) {
                L.dTag(TAG, "Test \"", testName, "\": ", VAR_NAME_PLAYER, " (from preferences): (", playerStr, "; ", preferredPlayer, ")");
                mPreferredPlayer = preferredPlayer;
            }

            recordViewEvent();

        } else {
            final PreferencesManager prefs = PreferencesManager.getInst();
            prefs.remove(PREF_AB_TEST_MP4_PLAYER);

            L.dTag(TAG, "Test name is undefined in app_version");
            mPreferredPlayer = PreferredPlayer.NOT_DEFINED;
        }

        return this;
    }

    @Override
    public PreferredPlayer getPreferredPlayer() {
        return mPreferredPlayer;
    }

    @Override
    public MediaAdapter wrapMediaAdapter(MediaAdapter mediaAdapter) {
        if (mediaAdapter instanceof MediaPlayerAdapter && mPreferredPlayer == PreferredPlayer.STANDARD_PLAYER) {
            mediaAdapter = new AbTestMp4MediaPlayerAdapter((MediaPlayerAdapter) mediaAdapter);

        } else if (mediaAdapter instanceof ExoPlayerAdapter && mPreferredPlayer == PreferredPlayer.EXO_PLAYER) {
            mediaAdapter = new AbTestMp4ExoPlayerAdapter((ExoPlayerAdapter) mediaAdapter);
        }
        return mediaAdapter;
    }
}
