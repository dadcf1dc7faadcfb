/*
 * Links media sessions to their controllers in the test host through a static map keyed by session
 * token. The session shadow registers itself whenever a callback or metadata is set. The
 * controller shadow answers metadata from that entry. The transport-controls shadow looks up the
 * same entry to post play, pause and stop to the session's callback. A session that has set
 * neither is not in the map: its controllers fall back to the base shadow's metadata, and their
 * transport calls do nothing.
 */
package com.belnevel.mediaapp;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Robolectric's host keeps a media session apart from its controllers: a controller sees none of
 * the session's metadata, and its transport controls reach no session. These shadows join them as
 * the platform does; robolectric.properties names them, so every test has the same host.
 */
public final class LinkedMediaSession {
    /**
     * Identity map, so a lookup succeeds only with the very token object the session returned, not
     * an equal one. Nothing here removes an entry once a session registers.
     */
    private static final Map<MediaSession.Token, Session> SESSIONS = new IdentityHashMap<>();

    private LinkedMediaSession() {
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject
        private MediaSession real;
        private MediaSession.Callback callback;
        private Handler handler;
        private MediaMetadata metadata;

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            this.callback = callback;
            // A null handler is replaced by one on the calling thread's looper, so dispatch always
            // has somewhere to post. The real setCallback still receives the original null.
            this.handler = handler != null ? handler : new Handler();
            // Registering in both setCallback and setMetadata means either call alone links the
            // session. A repeat call just overwrites the entry with the same shadow.
            SESSIONS.put(real.getSessionToken(), this);
            // Calls through to the framework method so the real session's own state still updates.
            reflector(SessionReflector.class, real).setCallback(callback, handler);
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            this.metadata = metadata;
            SESSIONS.put(real.getSessionToken(), this);
            reflector(SessionReflector.class, real).setMetadata(metadata);
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject
        private MediaController real;

        @Implementation
        @Override
        protected MediaMetadata getMetadata() {
            // When a linked session exists its metadata is returned even if null, for example when
            // only a callback was set. There is no fallback to the base shadow then.
            Session session = SESSIONS.get(real.getSessionToken());
            return session != null ? session.metadata : super.getMetadata();
        }
    }

    /**
     * Plain shadow with no base class; only play, pause and stop are intercepted here.
     */
    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @RealObject
        private MediaController.TransportControls real;

        @Implementation
        protected void play() {
            dispatch(MediaSession.Callback::onPlay);
        }

        @Implementation
        protected void pause() {
            dispatch(MediaSession.Callback::onPause);
        }

        @Implementation
        protected void stop() {
            dispatch(MediaSession.Callback::onStop);
        }

        private void dispatch(Consumer<MediaSession.Callback> call) {
            // this$0 is the field a Java inner class uses for its enclosing instance, here the
            // MediaController that owns these controls.
            MediaController controller = ReflectionHelpers.getField(real, "this$0");
            Session session = SESSIONS.get(controller.getSessionToken());
            // Posting to the session's handler makes delivery asynchronous, so a test must run
            // that handler's looper before it sees the effect. With no linked session or no
            // callback the call is dropped.
            if (session != null && session.callback != null)
                session.handler.post(() -> call.accept(session.callback));
        }
    }

    /**
     * Direct methods reach the framework's own setCallback and setMetadata past these shadows, so
     * the shadows can delegate without calling themselves again.
     */
    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);

        @Direct
        void setMetadata(MediaMetadata metadata);
    }
}
