/*
 * Wraps an IviPlayer from the SDK so native code can drive playback in a view of the main layout
 * and hear its events. The constructor finds the child tagged "iviLayout", parses the JSON startup
 * info and creates the player, recording an error code when a step fails; getError reports it.
 * Native code then sets its pointer and calls prepare, which starts the player on the UI thread,
 * and then play; layout changes are also posted to the UI thread. SDK listener callbacks reach
 * native methods only while the pointer is non-zero, and stop releases the player and clears the
 * player, layout, activity and pointer.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.sdk.IviPlayer;
import ru.valvonex.sdk.IviPlayerError;
import ru.valvonex.sdk.IviPlayerFactory;
import ru.valvonex.sdk.IviPlayerListener;
import ru.valvonex.sdk.IviPlayerLocalization;
import ru.valvonex.sdk.IviPlayerQuality;

public class VideoPlayerIvi implements IviPlayerListener {

    private MainActivity mActivity;
    private FrameLayout mIviLayout;
    private IviPlayer mIviPlayer;
    private JSONObject mStartupInfo;
    /**
     * One of the ERROR_ codes below, set only by the constructor.
     */
    private int mCurrentError;
    /**
     * The last rect set through setVideoRect, which play and unpause reapply; all zero until then.
     */
    private int mViewLeft;
    private int mViewTop;
    private int mViewRight;
    private int mViewBottom;
    /**
     * Pointer handed to each native call; the listener callbacks and prepare's error path skip
     * their call while it is 0.
     */
    private int mCppPointer;
    private boolean mCanPrintToLog;
    /**
     * Last video size reported to native code, kept so that only changes are reported.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    private static final String LOG_TAG = "SymphonyJava";

    /**
     * Values returned by getError; 0 means the constructor finished.
     */
    private static final int ERROR_NO = 0;
    private static final int ERROR_INVALID_STARTTUP_INFO = 1;
    private static final int ERROR_INVALID_LAYOUT = 2;
    private static final int ERROR_INVALID_ACTIVITY = 3;
    private static final int ERROR_WHILE_PLAYER_CREATING = 4;
    private static final int ERROR_WHILE_PREPARING = 5;

    public VideoPlayerIvi(Activity activity, String jsonStartupInfo, boolean canPrintToLog) {
        mActivity = null;
        mIviLayout = null;
        mIviPlayer = null;
        mStartupInfo = null;
        mCurrentError = 0;
        mViewLeft = 0;
        mViewTop = 0;
        mViewRight = 0;
        mViewBottom = 0;
        mCanPrintToLog = false;
        mCppPointer = 0;
        mVideoWidth = 0;
        mVideoHeight = 0;

        // The checks run in order, so a missing layout is reported before bad JSON, and bad JSON
        // before a player failure; on each failure the later fields stay null and logging stays
        // off.
        mActivity = (MainActivity) activity;
        if (mActivity != null) {
            mIviLayout = null;
            ViewGroup layout = mActivity.getMainLayout();
            // Only direct children of the main layout are searched.
            for (int i = 0; i < layout.getChildCount(); ++i) {
                View childView = layout.getChildAt(i);

                String tag = (String) childView.getTag();
                if (tag != null && tag.compareTo("iviLayout") == 0) {
                    mIviLayout = (FrameLayout) childView;
                    break;
                }
            }

            if (mIviLayout == null) {
                mCurrentError = ERROR_INVALID_LAYOUT;
                return;
            }

            try {
                mStartupInfo = new JSONObject(jsonStartupInfo);
            } catch (Exception ex) {
                mCurrentError = ERROR_INVALID_STARTTUP_INFO;
                return;
            }

            try {
                mIviPlayer = IviPlayerFactory.getPlayer(activity, mIviLayout, this);
            } catch (Exception ex) {
                mCurrentError = ERROR_WHILE_PLAYER_CREATING;
                return;
            }

            mCanPrintToLog = canPrintToLog;
            mCurrentError = ERROR_NO;
        } else {
            mCurrentError = ERROR_INVALID_ACTIVITY;
        }
    }

    public boolean createVideoOutput(int usePbuffer) {
        // The argument is not read; true means the constructor got as far as creating the player
        // and stop has not run.
        return mActivity != null && mIviPlayer != null;
    }

    public void setCppPointer(final int cppPointer) {
        mCppPointer = cppPointer;
    }

    public int getError() {
        return mCurrentError;
    }

    public int getCurrentPosition() {
        return mIviPlayer == null ? 0 : mIviPlayer.getCurrentPosition();
    }

    public boolean isValidVideoOutput() {
        return mIviPlayer != null && mIviLayout != null;
    }

    public boolean prepare() {
        boolean result = false;
        if (mIviPlayer != null && mIviLayout != null && mStartupInfo != null) {
            // Captured into locals so the posted task still has them if stop clears the fields
            // before it runs.
            final IviPlayer iviPlayer = mIviPlayer;
            final JSONObject startupInfo = mStartupInfo;

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        iviPlayer.onActivityStart();
                        iviPlayer.onActivityResume();

                        // Any missing or mistyped key throws JSONException here, before start is
                        // called, and lands in the catch below.
                        int appVersion = startupInfo.getInt("app_version");
                        String key = startupInfo.getString("key");
                        String k1 = startupInfo.getString("k1");
                        String k2 = startupInfo.getString("k2");
                        String session = startupInfo.getString("session");
                        int contentId = startupInfo.getInt("content_id");

                        iviPlayer.start(appVersion, key, k1, k2, session, contentId);
                    } catch (Exception ex) {
                        if (mCanPrintToLog) {
                            ex.printStackTrace();
                        }

                        if (mCppPointer != 0) {
                            // Reported with 1 for both arguments, and only when a native pointer
                            // is set.
                            OnError(mCppPointer, 1, 1);
                        }
                    }
                }
            };

            mActivity.runOnUiThread(r);

            // True means the task was posted, not that start worked; success arrives later through
            // onStart and OnPrepared.
            result = true;
        }

        return result;
    }

    public boolean play(final int startTimeMs) {
        boolean result = false;

        if (mIviPlayer != null && mIviLayout != null) {
            // Reapplies the stored rect, which is all zero if setVideoRect has not succeeded yet.
            applyRectToVideoView(mViewLeft, mViewTop, mViewRight, mViewBottom);
            // A value of 0 or less means no seek; a positive value such as 30000 seeks to 30 s.
            if (startTimeMs > 0) {
                mIviPlayer.seekTo(startTimeMs);
            }
            mActivity.setVideoOutputType("view");
            result = true;
        }

        return result;
    }

    public boolean pause() {
        boolean result = false;

        if (mIviPlayer != null) {
            // SDK errors are swallowed, printed only when logging is on, and reported as false.
            try {
                mIviPlayer.pause();
                result = true;
            } catch (Exception ex) {
                if (mCanPrintToLog) {
                    ex.printStackTrace();
                }
            }
        }

        return result;
    }

    public boolean unpause() {
        boolean result = false;

        if (mIviPlayer != null && mIviLayout != null) {
            // Re-posts the stored rect before resuming, as play does.
            applyRectToVideoView(mViewLeft, mViewTop, mViewRight, mViewBottom);
            try {
                mIviPlayer.resume();
                result = true;
            } catch (Exception ex) {
                if (mCanPrintToLog) {
                    ex.printStackTrace();
                }
            }
        }

        return result;
    }

    public void seekTo(int newPositionInMs) {
        if (mIviPlayer != null) {
            try {
                // Completion reaches native code through onSeek; an exception here is swallowed
                // and reported nowhere.
                mIviPlayer.seekTo(newPositionInMs);
            } catch (Exception ex) {
                if (mCanPrintToLog) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public int getDuration() {
        // Gives -1 without a player, whereas getCurrentPosition falls back to 0.
        return mIviPlayer != null ? mIviPlayer.getDuration() : -1;
    }

    public void stop() {
        if (mIviPlayer != null) {
            // Native code hears of the release only when a player existed; the fields are cleared
            // either way, so later calls return their no-player defaults.
            mIviPlayer.stop();
            mIviPlayer = null;
            OnMediaPlayerReleased(mCppPointer);
        }

        mIviLayout = null;
        mActivity = null;
        mCppPointer = 0;
    }

    public String getQualityVariants() {
        // An empty string means there is no choice to offer: no player, a state other than PLAYING
        // or PAUSED, a single quality, or any exception.
        String strResultJSON = "";

        if (mIviPlayer == null) {
            return strResultJSON;
        }

        IviPlayer.State playerState = mIviPlayer.getState();
        if (playerState != IviPlayer.State.PLAYING && playerState != IviPlayer.State.PAUSED) {
            return strResultJSON;
        }

        try {
            IviPlayerLocalization currentLocalization = mIviPlayer.getCurrentLocalization();

            if (currentLocalization != null) {
                if (currentLocalization.Qualities.length > 1) {
                    try {
                        JSONArray qualities = new JSONArray();
                        for (IviPlayerQuality q : currentLocalization.Qualities) {
                            qualities.put(q.Name);
                        }

                        JSONObject messageQualities = new JSONObject();
                        messageQualities.put("qualities", qualities);

                        // Two qualities named "low" and "high" give {"qualities":["low","high"]};
                        // the array order is the index order that switchToQuality takes.
                        strResultJSON = messageQualities.toString();
                    } catch (JSONException ex) {
                    }
                }
            }
        } catch (Exception ex) {
        }

        return strResultJSON;
    }

    public boolean switchToQuality(int qualityIndex) {
        boolean result = false;

        if (mIviPlayer != null) {
            IviPlayer.State playerState = mIviPlayer.getState();
            if (playerState == IviPlayer.State.PLAYING || playerState == IviPlayer.State.PAUSED) {
                IviPlayerLocalization currentLocalization = mIviPlayer.getCurrentLocalization();
                if (currentLocalization != null) {
                    // An index at or past the number of qualities returns false, e.g. index 3 when
                    // there are three.
                    if (qualityIndex < currentLocalization.Qualities.length) {
                        IviPlayerQuality targetQuality = currentLocalization.Qualities[qualityIndex];
                        result = mIviPlayer.setCurrentQuality(targetQuality);
                    }
                }
            }
        }

        return result;
    }

    public int getCurrentQualityIndex() {
        // 0 is also the answer when there is no player, the state is not PLAYING or PAUSED, or no
        // name matches, so those cases look the same as the first quality.
        int result = 0;

        if (mIviPlayer == null) {
            return result;
        }

        IviPlayer.State playerState = mIviPlayer.getState();
        if (playerState != IviPlayer.State.PLAYING && playerState != IviPlayer.State.PAUSED) {
            return result;
        }

        IviPlayerLocalization currentLocalization = mIviPlayer.getCurrentLocalization();
        IviPlayerQuality currentQuality = mIviPlayer.getCurrentQuality();

        if (currentLocalization != null && currentQuality != null) {
            for (int i = 0; i < currentLocalization.Qualities.length; ++i) {
                // Compares the string contents of the names.
                if (TextUtils.equals(currentLocalization.Qualities[i].Name, currentQuality.Name)) {
                    result = i;
                    break;
                }
            }
        }

        return result;
    }

    public boolean setVideoRect(int left, int top, int right, int bottom) {
        // Nothing is posted when the rect is unchanged, and the stored rect changes only once
        // applyRectToVideoView accepts it; an unchanged rect returns true even after stop.
        if ((mViewLeft != left || mViewTop != top || mViewRight != right || mViewBottom != bottom)) {
            if (applyRectToVideoView(left, top, right, bottom)) {
                mViewLeft = left;
                mViewTop = top;
                mViewRight = right;
                mViewBottom = bottom;
            } else {
                return false;
            }
        }

        return true;
    }

    private boolean applyRectToVideoView(final int left, final int top, final int right, final int bottom) {
        boolean result = false;

        if (mActivity != null && mIviLayout != null) {
            final FrameLayout iviLayout = mIviLayout;

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // Size comes from the edges, e.g. left 100, top 50, right 740, bottom 410
                    // gives 640 by 360; the margins take the four values as given.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(right - left, bottom - top);
                    params.setMargins(left, top, right, bottom);
                    iviLayout.setLayoutParams(params);
                }
            };

            mActivity.runOnUiThread(r);

            // True once the change is posted; the layout updates later on the UI thread.
            result = true;
        }

        return result;
    }

    private void updateVideoSize(final IviPlayer iviPlayer) {
        if (iviPlayer != null) {
            IviPlayer.State playerState = iviPlayer.getState();
            if (playerState == IviPlayer.State.PLAYING || playerState == IviPlayer.State.PAUSED) {
                int videoWidth = 0;
                int videoHeight = 0;

                // Reads the video size by reflection through private SDK fields: the player's
                // mPlaybackFlowController, then a field mMediaPlayer declared in that object's
                // superclass, then its mMediaAdapter, whose getVideoWidth and getVideoHeight give
                // the size. Any missing field or method lands in the catch and leaves both at 0.
                try {
                    Class c = iviPlayer.getClass();

                    // Обращаемся к IviPlayer
                    Field f1 = c.getDeclaredField("mPlaybackFlowController");

                    // Получаем видимость
                    f1.setAccessible(true);

                    Object o1 = f1.get(iviPlayer);

                    Class c2 = o1.getClass().getSuperclass();

                    Field f2 = c2.getDeclaredField("mMediaPlayer");
                    f2.setAccessible(true);

                    Object o2 = f2.get(o1);

                    Class c3 = o2.getClass();

                    Field f3 = c3.getDeclaredField("mMediaAdapter");
                    f3.setAccessible(true);

                    Object o3 = f3.get(o2);

                    Class c4 = o3.getClass();

                    Method m4 = c4.getMethod("getVideoWidth");
                    Method m5 = c4.getMethod("getVideoHeight");

                    Integer width = (Integer) m4.invoke(o3);
                    Integer height = (Integer) m5.invoke(o3);

                    videoWidth = width;
                    videoHeight = height;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A size is reported only when both sides are non-zero and differ from the last
                // report, so ticks at an unchanged size send nothing.
                if (videoWidth != 0 && videoHeight != 0 && (videoWidth != mVideoWidth || videoHeight != mVideoHeight)) {
                    mVideoWidth = videoWidth;
                    mVideoHeight = videoHeight;

                    if (mCppPointer != 0) {
                        OnVideoSizeChanged(mCppPointer, mVideoWidth, mVideoHeight);
                    }
                }
            }
        }
    }

    @Override
    public void onStart(IviPlayer iviPlayer) {
        // Prepared and the size are reported only when a native pointer is set; after that, onTick
        // keeps checking the size.
        if (mCppPointer != 0) {
            OnPrepared(mCppPointer);

            updateVideoSize(iviPlayer);
        }
    }

    /**
     * Splash, buffering, pause, resume and timed-text events are ignored.
     */
    @Override
    public void onSplashShowed(IviPlayer iviPlayer) {
    }

    @Override
    public void onSplashHid(IviPlayer iviPlayer) {
    }

    @Override
    public void onStartBuffering(IviPlayer iviPlayer) {
    }

    @Override
    public void onEndBuffering(IviPlayer iviPlayer) {
    }

    @Override
    public void onBuffering(IviPlayer iviPlayer, int progress) {
    }

    @Override
    public void onPause(IviPlayer iviPlayer) {
    }

    @Override
    public void onResume(IviPlayer iviPlayer) {
    }

    @Override
    public void onSeek(IviPlayer iviPlayer, int position) {
        if (mCppPointer != 0) {
            OnSeekComplete(mCppPointer);
        }
    }

    @Override
    public void onStop(IviPlayer iviPlayer, boolean complete) {
        // Only a stop that the SDK flags as complete is reported; other stops send nothing.
        if (complete && mCppPointer != 0) {
            OnCompletion(mCppPointer);
        }
    }

    @Override
    public void onTick(IviPlayer iviPlayer, int milliseconds) {
        updateVideoSize(iviPlayer);
    }

    @Override
    public void onTimedText(IviPlayer iviPlayer, int timeMs, CharSequence text) {
    }

    @Override
    public void onError(IviPlayer iviPlayer, IviPlayerError iviPlayerError) {
        Log.w(LOG_TAG, "onError, msg = " + iviPlayerError.Message + ", code = " + iviPlayerError.Code + ", type"
                + iviPlayerError.Type);

        if (mCppPointer != 0) {
            // The SDK error code is passed as both arguments.
            OnError(mCppPointer, iviPlayerError.Code, iviPlayerError.Code);
        }
    }

    private native void OnVideoSizeChanged(int cpp_pointer, int width, int height);

    private native void OnPrepared(int cpp_pointer);

    private native void OnError(int cpp_pointer, int what, int extra);

    private native void OnCompletion(int cpp_pointer);

    private native void OnBufferChanged(int cpp_pointer);

    private native void OnSeekComplete(int cpp_pointer);

    private native void OnMediaPlayerReleased(int cpp_pointer);
}
