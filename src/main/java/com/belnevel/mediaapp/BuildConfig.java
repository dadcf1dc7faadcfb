package com.belnevel.mediaapp;

/**
 * Build settings of the app module. Outside dev builds a crash relaunches the app.
 */
public final class BuildConfig
{
	public static final int BUILD_DEV = 0;
	// This is a release build (1).
	public static final int build = 1;
}
