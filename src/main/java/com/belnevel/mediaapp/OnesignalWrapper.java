/*
 * Registers itself with OneSignal as the handler for received and opened notifications and passes
 * each raw payload to native code through the stored pointer. setTags forwards tag JSON to
 * OneSignal.
 */
package com.belnevel.mediaapp;

import android.content.Context;
import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

class OnesignalWrapper implements
		OneSignal.NotificationReceivedHandler,
		OneSignal.NotificationOpenedHandler 
{
	private static final String LOG_TAG = "SymphonyJava";
	/**
	 * Native handle; zero stops all forwarding, and resetCppPointer sets it to zero.
	 */
	private long mCppPointer = 0;
 
	public OnesignalWrapper(Context context, long cppPointer) 
	{
		Log.d(LOG_TAG, "OnesignalWrapper constructor");
		mCppPointer = cppPointer;
		// With OSInFocusDisplayOption.None, no notification is displayed while the app is in
		// focus.
		OneSignal.startInit(context).setNotificationReceivedHandler(this)
		.setNotificationOpenedHandler(this)
		.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None)
		.unsubscribeWhenNotificationsAreDisabled(true)
		
		.init();
	}
	
	public void resetCppPointer()
	{
		mCppPointer = 0;
	}
	
	public void setTags(String tagsInJson)
	{
		try
		{
			// Invalid JSON or a failing send is silently ignored.
			JSONObject tags = new JSONObject(tagsInJson);
			OneSignal.sendTags(tags);
		}
		catch (Exception e)
		{
			
		}
	}
 
	@Override
	public void notificationReceived(OSNotification notification) {
		Log.d(LOG_TAG, "notificationReceived");

		if (mCppPointer != 0)
		{
			// Received notifications are forwarded only while the app is in focus; opened ones are
			// forwarded whatever the focus, through the same native method.
			boolean isAppInFocus = notification.isAppInFocus;
			
			if (isAppInFocus)
			{
				OnNotificationReceived(mCppPointer, notification.payload.rawPayload);
			}
		}
	}
 
	@Override
	public void notificationOpened(OSNotificationOpenResult result) {
		Log.d(LOG_TAG, "notificationOpened");

		if (mCppPointer != 0)
		{
			OnNotificationReceived(mCppPointer, result.notification.payload.rawPayload);
		}
	}
	
	private native void OnNotificationReceived(long cppPointer, String rawPayload);
}
