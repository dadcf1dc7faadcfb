/*
 * Part of the OneSignal stand-in (see OneSignal): a received notification.
 */
package com.onesignal;

public class OSNotification {
    public boolean isAppInFocus;
    public OSNotificationPayload payload;

    OSNotification(String rawPayload, boolean isAppInFocus) {
        this.isAppInFocus = isAppInFocus;
        payload = new OSNotificationPayload();
        payload.rawPayload = rawPayload;
    }
}
