/*
 * Base activity that gives subclasses the system UI flags for sticky immersive full-screen mode,
 * with content laid out behind the hidden bars.
 */
package com.belnevel.symphony;

import android.app.Activity;
import android.view.View;

public class BaseActivity extends Activity
{
	protected int getStickyImmersionModeFlags()
	{
		return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		     | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		     | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		     | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		     | View.SYSTEM_UI_FLAG_FULLSCREEN
		     | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	}

	protected void hideActionBar()
	{
	}
}
