/*
 * Part of the OneSignal stand-in (see OneSignal): an opened notification.
 */
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;

    OSNotificationOpenResult(OSNotification notification) {
        this.notification = notification;
    }
}
