/*
 * Hears from MyEditText when the back key is released, before the IME.
 */
package com.belnevel.symphony;

import android.widget.EditText;

public interface OnKeyboardListener
{
	void onKeyboardBack(EditText editText);
}
