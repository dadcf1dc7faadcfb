package com.belnevel.symphony;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class Utils
{
	private static final String LOG_TAG = "SymphonyJava";

	/**
	 * The app's private files folder, without a trailing slash, so callers append "/name".
	 */
	static public String getFilesDir(Context context)
	{
		return context.getFilesDir().getAbsolutePath();
	}

	/**
	 * Makes the folder and its parents; true when it exists afterwards.
	 */
	static public boolean createFolder(String path, boolean debugMode)
	{
		File folder = new File(path);
		// An existing folder returns true at once; an existing file at the path makes mkdirs fail,
		// so the result is false.
		if(folder.isDirectory())
			return true;
		boolean created = folder.mkdirs();
		// The failure is logged only in debug mode.
		if(!created && debugMode)
			Log.w(LOG_TAG, String.format("mkdirs failed for %s", path));
		return created;
	}
}
