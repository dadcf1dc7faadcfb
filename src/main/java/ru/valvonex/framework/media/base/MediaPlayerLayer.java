/*
 * Turns MediaPlayerController calls into Presenter model messages and later runs each one on the
 * given MediaPlayerProxy when the Presenter hands the message back. A call packs its arguments
 * into a Bundle through the matching PlayerAction. sendMsg posts it with id 7000 plus the action's
 * ordinal and the proxy as the message object. handleMessage maps the id back to the action, which
 * unpacks the Bundle and calls the proxy. Controller calls return before the proxy is touched. The
 * static INSTANCE is set when the Presenter calls init(Context), and until then getAsyncController
 * returns null.
 */
package ru.valvonex.framework.media.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zendevia.asyncmvp.core.Presenter;

import ru.valvonex.framework.model.value.MediaFile;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.VideoUrl;

@Presenter.ModelLayer
public class MediaPlayerLayer implements Presenter.ModelLayerInterface, MediaPlayerController {

    // base message id; each PlayerAction uses this plus its ordinal
    private static final int Message_OnMediaPlayerAction = 7000;

    /**
     * Declaration order fixes each action's message id, 7000 to 7004 for these five. Sender and
     * handler both use ordinal(), so reordering stays consistent, but another model layer using
     * those ids would clash.
     */
    private enum PlayerAction {

        INIT() {

            // Keys are prefixed with the constant's name so entries from different actions never
            // share a key.
            private final String KEY_TOKEN = name() + "_TOKEN";

            private final String KEY_APP_VERSION = name() + "_APP_VERSION";
            private final String KEY_VERSION_INFO = name() + "_VERSION_INFO";
            private final String KEY_SESSION = name() + "_SESSION";
            private final String KEY_CONTENT_ID = name() + "_CONTENT_ID";
            private final String KEY_MEDIA_FILE = name() + "_MEDIA_FILE";
            private final String KEY_VIDEO_URL = name() + "_VIDEO_URL";
            private final String KEY_TITLE = name() + "_TITLE";

            @Override
            protected Bundle createMsgData(Object... msgObjs) {
                // msgObjs is positional and must follow the order of the controller's init
                // parameters. A wrong type throws ClassCastException, and a null where an int is
                // expected throws NullPointerException on unboxing.
                final Bundle data = new Bundle(5);

                data.putInt(KEY_TOKEN, (int) msgObjs[0]);

                data.putInt(KEY_APP_VERSION, (int) msgObjs[1]);
                data.putSerializable(KEY_VERSION_INFO, (VersionInfo) msgObjs[2]);
                data.putString(KEY_SESSION, (String) msgObjs[3]);
                data.putInt(KEY_CONTENT_ID, (int) msgObjs[4]);
                data.putSerializable(KEY_MEDIA_FILE, (MediaFile) msgObjs[5]);
                data.putSerializable(KEY_VIDEO_URL, (VideoUrl) msgObjs[6]);
                data.putString(KEY_TITLE, (String) msgObjs[7]);

                return data;
            }

            @Override
            protected boolean handleMessage(MediaPlayerProxy mp, Bundle data) {
                // INIT runs even on a released proxy, unlike the other actions.
                mp.init(data.getInt(KEY_TOKEN),
                        data.getInt(KEY_APP_VERSION), (VersionInfo) data.getSerializable(KEY_VERSION_INFO), data.getString(KEY_SESSION),
                        data.getInt(KEY_CONTENT_ID), (MediaFile) data.getSerializable(KEY_MEDIA_FILE), (VideoUrl) data.getSerializable(KEY_VIDEO_URL), data.getString(KEY_TITLE));
                return true;
            }
        },

        START() {

            private final String KEY_MSEC = name() + "_MSEC";

            @Override
            protected Bundle createMsgData(Object... msgObjs) {
                final Bundle data = new Bundle(1);

                data.putInt(KEY_MSEC, (int) msgObjs[0]);

                return data;
            }

            @Override
            protected boolean handleMessage(MediaPlayerProxy mp, Bundle data) {
                if (!mp.isReleased()) {
                    final int msec = data.getInt(KEY_MSEC);
                    // A negative offset, such as the -1 sent by start(mp), means start without
                    // seeking. An offset of 0 or more is passed to start(int).
                    if (msec >= 0) {
                        mp.start(msec);
                    } else {
                        mp.start();
                    }
                }
                return true;
            }
        },

        PAUSE() {
            @Override
            protected boolean handleMessage(MediaPlayerProxy mp, Bundle data) {
                if (!mp.isReleased()) {
                    mp.pause();
                }
                return true;
            }
        },

        SEEK_TO() {

            private final String KEY_MSEC = name() + "_MSEC";

            @Override
            protected Bundle createMsgData(Object... msgObjs) {
                final Bundle data = new Bundle(1);

                data.putInt(KEY_MSEC, (int) msgObjs[0]);

                return data;
            }

            @Override
            protected boolean handleMessage(MediaPlayerProxy mp, Bundle data) {
                if (!mp.isReleased()) {
                    mp.seekTo(data.getInt(KEY_MSEC));
                }
                return true;
            }
        },

        STOP() {
            @Override
            protected boolean handleMessage(MediaPlayerProxy mp, Bundle data) {
                if (!mp.isReleased()) {
                    mp.stop();
                }
                return true;
            }
        };

        /**
         * Actions without arguments keep this default and post no Bundle.
         */
        protected Bundle createMsgData(Object... msgObjs) {
            return null;
        }

        public void sendMsg(MediaPlayerProxy mp, Object... msgObjs) {
            Presenter.getInst().sendModelMessage(Message_OnMediaPlayerAction + ordinal(), 0, 0, mp, this.createMsgData(msgObjs));
        }

        /**
         * Reads the proxy back from msg.obj. A message without one is dropped and reports false.
         */
        public boolean handleMessage(final Message msg) {
            final MediaPlayerProxy mp = (MediaPlayerProxy) msg.obj;
            return mp != null && handleMessage(mp, msg.getData());
        }

        abstract protected boolean handleMessage(MediaPlayerProxy mp, Bundle data);
    }

    /**
     * Set by init(Context). getAsyncController hands it out typed as the controller interface.
     */
    private static MediaPlayerLayer INSTANCE;

    public static MediaPlayerController getAsyncController() { return INSTANCE; }

    @Override
    public void init(Context context) {
        INSTANCE = this;
    }

    @Override
    public Presenter.LayerStatus getStatus() {
        return null;
    }

    @Override
    public boolean handleMessage(final Message message) {
        boolean ret = false;
        // Only ids in [7000, 7000 + action count) are claimed. The result is true for any such id,
        // even when the action itself returns false.
        if (message.what >= Message_OnMediaPlayerAction && message.what < (Message_OnMediaPlayerAction + PlayerAction.values().length)) {
            ret = true;
            PlayerAction.values()[message.what - Message_OnMediaPlayerAction].handleMessage(message);
        }
        return ret;
    }

    @Override
    public void init(@NonNull MediaPlayerProxy mp, int token, int appVersion, @NonNull VersionInfo versionInfo, String session, int contentId, @NonNull MediaFile mediaFile, @NonNull VideoUrl videoUrl, @Nullable String title) {
        PlayerAction.INIT.sendMsg(mp, token, appVersion, versionInfo, session, contentId, mediaFile, videoUrl, title);
    }

    @Override
    public void start(@NonNull MediaPlayerProxy mp) {
        // Passes -1 so the START handler takes the no-seek branch.
        start(mp, -1);
    }

    @Override
    public void start(@NonNull MediaPlayerProxy mp, int msec) {
        PlayerAction.START.sendMsg(mp, msec);
    }

    @Override
    public void pause(@NonNull MediaPlayerProxy mp) {
        PlayerAction.PAUSE.sendMsg(mp);
    }

    @Override
    public void seekTo(@NonNull MediaPlayerProxy mp, int msec) {
        PlayerAction.SEEK_TO.sendMsg(mp, msec);
    }

    @Override
    public void stop(@NonNull MediaPlayerProxy mp) {
        PlayerAction.STOP.sendMsg(mp);
    }
}
