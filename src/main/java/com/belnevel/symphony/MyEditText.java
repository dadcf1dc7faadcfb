package com.belnevel.symphony;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that reports the back key, which the IME takes to close the soft keyboard, to its
 * OnKeyboardListener.
 */
public class MyEditText extends EditText
{
	private OnKeyboardListener mKeyboardListener = null;

	public MyEditText(Context context)
	{
		super(context);
	}

	public void setOnKeyboardListener(OnKeyboardListener listener)
	{
		mKeyboardListener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		// Only the key-up is reported, so one press calls the listener once; the event still goes
		// to super, so the listener can't consume it.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mKeyboardListener != null)
			mKeyboardListener.onKeyboardBack(this);
		return super.onKeyPreIme(keyCode, event);
	}
}
