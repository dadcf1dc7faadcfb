/*
 * Stand-in for the OneSignal 3 SDK (com.onesignal:OneSignal 3.x), which no registry here serves.
 * A push service is not rebuilt: tags are only written to the log under the tag "OneSignal",
 * and a push arrives through deliver() or open(), the calls the push channel makes, which hand it
 * to the handlers given at init.
 */
package com.onesignal;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public final class OneSignal {
    private static NotificationReceivedHandler sReceivedHandler;
    private static NotificationOpenedHandler sOpenedHandler;

    private OneSignal() {
    }

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static void sendTags(JSONObject tags) {
        Log.i("OneSignal", "sendTags " + tags);
    }

    /** The push channel: a notification with this payload arrives while the app is, or is not, in focus. */
    public static void deliver(String rawPayload, boolean isAppInFocus) {
        if (sReceivedHandler != null)
            sReceivedHandler.notificationReceived(new OSNotification(rawPayload, isAppInFocus));
    }

    /** The push channel: the user opens the notification with this payload. */
    public static void open(String rawPayload) {
        if (sOpenedHandler != null)
            sOpenedHandler.notificationOpened(new OSNotificationOpenResult(new OSNotification(rawPayload, false)));
    }

    public static final class Builder {
        private final Context mContext;
        private NotificationReceivedHandler mReceivedHandler;
        private NotificationOpenedHandler mOpenedHandler;
        private OSInFocusDisplayOption mInFocusDisplaying = OSInFocusDisplayOption.InAppAlert;
        private boolean mUnsubscribeWhenNotificationsAreDisabled;

        Builder(Context context) {
            mContext = context;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            mReceivedHandler = handler;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            mOpenedHandler = handler;
            return this;
        }

        /**
         * Only logged: this stub shows no alert or notification whatever the option, while
         * OneSignal displays one for an in-focus push.
         */
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            mInFocusDisplaying = option;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            mUnsubscribeWhenNotificationsAreDisabled = unsubscribe;
            return this;
        }

        public void init() {
            sReceivedHandler = mReceivedHandler;
            sOpenedHandler = mOpenedHandler;
            Log.i("OneSignal", "init " + mContext.getPackageName() + ", in focus: " + mInFocusDisplaying
                    + ", unsubscribe when disabled: " + mUnsubscribeWhenNotificationsAreDisabled);
        }
    }
}
