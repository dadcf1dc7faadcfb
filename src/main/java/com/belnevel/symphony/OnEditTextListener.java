/*
 * Hears of an EditText's text after it changes, with the new Editable.
 */
package com.belnevel.symphony;

import android.text.Editable;
import android.widget.EditText;

public interface OnEditTextListener
{
	void onAfterTextChanged(EditText editText, Editable editable);
}
