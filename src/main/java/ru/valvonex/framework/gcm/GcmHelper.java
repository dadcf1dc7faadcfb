/*
 * Static helpers for push registration and its stored state. Both register overloads start
 * GcmTokenRefreshService only when Google Play services reports SUCCESS. The sender id, the token
 * and the push-enabled flag are kept in PreferencesManager.
 */
package ru.valvonex.framework.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zendevia.asyncmvp.core.PreferencesManager;

public class GcmHelper
{
	public static boolean isGcmSupported()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}
	
	public static void register(Context context)
	{
		// Without a SUCCESS result nothing starts, so no token is requested and the stored token
		// is left as it is.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS)
		{
			Intent intent = new Intent(context, GcmTokenRefreshService.class);
			context.startService(intent);
		}
	}
	
	/**
	 * The service saves the sender id before using it, so later calls to register(Context) reuse
	 * it.
	 */
	public static void register(Context context, String senderId)
	{
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS)
		{
			Intent intent = new Intent(context, GcmTokenRefreshService.class);
			intent.putExtra(GcmConstants.KEY_GCM_SENDER_ID, senderId);
			context.startService(intent);
		}
	}

	static String getSenderId()
	{
		return PreferencesManager.getInst().get(GcmConstants.KEY_GCM_SENDER_ID, "");
	}

	/**
	 * A null or empty id removes the key instead of storing it, so getSenderId then returns its
	 * default.
	 */
	static void putSenderId(String senderId)
	{
		if (!TextUtils.isEmpty(senderId))
		{
			PreferencesManager.getInst().put(GcmConstants.KEY_GCM_SENDER_ID, senderId);
		}
		else
		{
			PreferencesManager.getInst().remove(GcmConstants.KEY_GCM_SENDER_ID);
		}
	}

	public static String getToken()
	{
		return PreferencesManager.getInst().get(GcmConstants.KEY_GCM_TOKEN, "");
	}

	/**
	 * As with the sender id, an empty token removes the key rather than being saved.
	 */
	public static void putToken(String token)
	{
		if (!TextUtils.isEmpty(token))
		{
			PreferencesManager.getInst().put(GcmConstants.KEY_GCM_TOKEN, token);
		}
		else
		{
			PreferencesManager.getInst().remove(GcmConstants.KEY_GCM_TOKEN);
		}
	}

	/**
	 * Returns true when the flag has never been set.
	 */
	public static boolean isPushEnabled()
	{
		return PreferencesManager.getInst().get("PUSH_ENABLED", true);
	}

	public static void setPushEnabled(boolean isEnabled)
	{
		PreferencesManager.getInst().put("PUSH_ENABLED", isEnabled);
	}
}
