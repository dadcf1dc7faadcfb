package com.belnevel.symphony;

/**
 * The soft keyboard a TextInput asks for, built by the engine: its type (0 text, 1 numeric,
 * 2 phone, 3 e-mail) and its return key (0 and 1 done, 2 go).
 */
public class TextInputKeyboardDesc
{
	/**
	 * Plain ints, not checked here; values outside the listed ones pass through unchanged.
	 */
	private int mType;
	private int mReturnKey;

	public TextInputKeyboardDesc(int type, int returnKey)
	{
		mType = type;
		mReturnKey = returnKey;
	}

	public int type()
	{
		return mType;
	}

	public int returnKey()
	{
		return mReturnKey;
	}
}
