/*
 * Part of the OneSignal stand-in (see OneSignal): a notification's payload as the push carried it.
 */
package com.onesignal;

public class OSNotificationPayload {
    public String rawPayload;
}
