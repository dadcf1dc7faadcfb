package com.belnevel.symphony;

/**
 * The look of a TextInput's text, built by the engine: size in pixels, colours (ARGB) and font
 * name ("" for the default font).
 */
public class TextInputFontDesc
{
	/**
	 * Pixels, with no scaling here.
	 */
	private float mFontSize;
	/**
	 * Colours are packed ARGB ints: 0xFF000000 is opaque black, 0x80FF0000 half-transparent red.
	 */
	private int mTextColor;
	private int mPlaceholderColor;
	private int mCursorColor;
	private int mTextDisabledColor;
	private String mFontName;

	public TextInputFontDesc(float fontSize, int textColor, int placeholderColor, int cursorColor, int textDisabledColor, String fontName)
	{
		mFontSize = fontSize;
		mTextColor = textColor;
		mPlaceholderColor = placeholderColor;
		mCursorColor = cursorColor;
		mTextDisabledColor = textDisabledColor;
		mFontName = fontName;
	}

	public float fontSize()
	{
		return mFontSize;
	}

	public int textColor()
	{
		return mTextColor;
	}

	public int placeholderColor()
	{
		return mPlaceholderColor;
	}

	public int cursorColor()
	{
		return mCursorColor;
	}

	public int textDisabledColor()
	{
		return mTextDisabledColor;
	}

	public String fontName()
	{
		return mFontName;
	}
}
