/*
 * Static helpers that report device, OS and locale facts, a persistent device identifier, display
 * metrics, music-stream volume and physical network interfaces. getId caches its identifier in a
 * static field backed by shared preferences, so only the first call in a process reads storage.
 * getVolume and setVolume share the static mVolume and mIsFirstCall fields. setVolume records the
 * requested fraction, and getVolume returns that remembered value while the system level stays
 * within one step of it, so a fraction that falls between integer levels is reported back
 * unchanged.
 */
package com.belnevel.symphony;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class Device
{
	private static final String LOG_TAG = "SymphonyJava";
	/**
	 * Fallback step of one tenth, used when there is no context or audio manager, or the maximum
	 * level is zero.
	 */
	private final static float DEFAULT_VOLUME_STEP = 0.1f;

	/**
	 * Synchronized so concurrent first calls can't both derive and store an identifier. Sources
	 * are tried in order: the static cache, then preferences, then the platform Android ID, then a
	 * random UUID. Whatever is chosen is written back, so later process starts read the same
	 * value.
	 */
	public static synchronized String getId(Context context)
	{
	    if (uniqueID == null)
	    {
	        SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
	        uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
	        if (uniqueID == null)
	        {
	            final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

	            // Use the Android ID unless it's broken, otherwise fall back on
	            // a random number which we store to a prefs file
	            if (androidId != null && !("9774d56d682e549c".equals(androidId)))
                {
		            uniqueID = androidId;
	            }
	            
	            // if finally uniqueID is still null
	            if (uniqueID == null)
		        {
	            	// generate random ID and use it further
		            uniqueID = UUID.randomUUID().toString();
		        }

	            SharedPreferences.Editor editor = sharedPrefs.edit();
	            editor.putString(PREF_UNIQUE_ID, uniqueID);
	            // commit writes synchronously, so the value is stored before the method returns.
	            editor.commit();
	        }
	    }
	    
	    return uniqueID;
	}

	public static String getDeviceVendor()
	{
		return capitalize(Build.MANUFACTURER);
	}
	
	public static String getDeviceModel()
	{
		final String manufacturer = Build.MANUFACTURER;
		final String model = Build.MODEL;
		// Avoids repeating the vendor. Manufacturer "acme" with model "acme X1" gives "Acme X1",
		// while model "X1" gives "Acme X1" through the other branch. The match is case-sensitive.
		if (model.startsWith(manufacturer))
	    {
	        return capitalize(model);
	    }
	    else
	    {
	        return capitalize(manufacturer) + " " + model;
	    }
	}

	public static String getApplicationId(Context context)
	{
		if (context != null)
		{
			return context.getPackageName();
		}
		return null;
	}

	public static String getOsVersion()
	{
		return android.os.Build.VERSION.RELEASE;
	}

	public static int getSdkVersion()
	{
		return android.os.Build.VERSION.SDK_INT;
	}

	// Two letters code of current language as defined in ISO language table
	public static String getCurrentLanguageCode()
	{
		return Locale.getDefault().getLanguage();
	}

	public static DisplayMetrics getDisplayMetrics(Context context)
	{
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		
        try
		{
			// getRealMetrics includes the areas under system bars; where that method is missing,
			// the catch falls back to getMetrics.
			wm.getDefaultDisplay().getRealMetrics(metrics);
		}
		catch (NoSuchMethodError ex)
		{
			wm.getDefaultDisplay().getMetrics(metrics);
		}
        return metrics;
	}

	public static float getVolumeStep(Context context)
	{
		if (context == null)
		{
			return DEFAULT_VOLUME_STEP;
		}
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		if (audioManager == null)
		{
			return DEFAULT_VOLUME_STEP;
		}

		// One level as a fraction of the range: a maximum of 15 levels gives a step of 1/15, about
		// 0.0667.
		float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		if (maxVolume > 0)
		{
			return 1.0f / maxVolume;
		}
		return DEFAULT_VOLUME_STEP;
	}

	public static float getVolume(Context context)
	{
		if (context == null)
		{
			return 1.0f;
		}
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		if (audioManager == null)
		{
			return 1.0f;
		}

		float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		boolean hasStep = maxVolume > 0;
		// Converts the integer level to the 0..1 range: level 7 of 15 gives about 0.4667. eps is
		// just under one step, about 0.0667 - 0.001 = 0.0657.
		float correctVolume = volume * (hasStep == true ? 1 / maxVolume : DEFAULT_VOLUME_STEP);
		float eps = (float) ((hasStep == true ? 1 / maxVolume : DEFAULT_VOLUME_STEP) - 0.001);

		if (mIsFirstCall == true)
		{
			mIsFirstCall = false;
			mVolume = correctVolume;
		}
		else
		{
			// The remembered value wins while it is within eps of the system level. After
			// setVolume(0.5) with 15 levels, the level becomes 7 (0.4667); the gap of 0.0333 is
			// under eps, so 0.5 is returned. A larger gap means the volume was changed elsewhere,
			// and the cache takes the system value.
			if ((mVolume - correctVolume) > -eps && (mVolume - correctVolume) < eps)
			{
				correctVolume = mVolume;
			}
			else
			{
				mVolume = correctVolume;
			}
		}

		return correctVolume;
	}

	public static void setVolume(Context context, float volume, boolean showVolumeUI)
	{
		if (context == null)
		{
			return;
		}
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		if (audioManager == null)
		{
			return;
		}

		// Stored before conversion, so getVolume can return the exact requested fraction rather
		// than the truncated level.
		mVolume = volume;

		float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Truncates to an integer level. The 0.001 absorbs float error, so a product slightly
		// below a whole number, such as 5.9999, still becomes 6.
		int correctValue = (int) (volume * maxVolume + 0.001f);

		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, correctValue, (showVolumeUI == true ? AudioManager.FLAG_SHOW_UI : 0));
	}

	public static List<NetworkInterfaceDesc> getPhysicalNetworkInterfaces()
	{
		List<NetworkInterfaceDesc> networkInterfaces = new ArrayList<NetworkInterfaceDesc>();
		
		try
		{
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); )
			{
			    NetworkInterface networkInterface = en.nextElement();
			    // Only top-level interfaces are kept; virtual sub-interfaces have a parent.
			    if (networkInterface.getParent() == null)
			    {
				    NetworkInterfaceDesc item = new NetworkInterfaceDesc();
					item.setInterfaceName(networkInterface.getName());
					
					try
					{
						byte[] mac = networkInterface.getHardwareAddress();
						// Interfaces with no hardware address, or that throw while reporting one,
						// are left out of the result.
						if (mac == null)
						{
							continue;
						}
						item.setMacAddress(mac);
					}
					catch (SocketException ex)
					{
						continue;
					}
	
					networkInterfaces.add(item);
			    }
			}
		}
		catch (SocketException ex)
		{}

		// If enumeration itself fails, the list collected so far is returned, and it may be empty.
		return networkInterfaces;
	}
	
	private static String capitalize(String s)
	{
	    // Null or empty input yields an empty string. Otherwise only the first character is
	    // upper-cased and the rest is kept as is.
	    if (s == null || s.length() == 0)
	    {
	        return ""; 
	    }
	    char first = s.charAt(0);
	    if (Character.isUpperCase(first))
	    {
	        return s;
	    }
	    else
	    {
	        return Character.toUpperCase(first) + s.substring(1);
	    }
	}

	/**
	 * Last volume fraction set or accepted; shared by getVolume and setVolume.
	 */
	private static float mVolume = 1.0f;
	/**
	 * True until getVolume first runs; that first call seeds mVolume from the system level.
	 */
	private static boolean mIsFirstCall = true;
	
	// Store system generated device id in Shared Preferences for caching
	private static String uniqueID = null;
	private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
}
