/*
 * Builds a send intent from recipient lists, subject and body, shows it through an app chooser,
 * and reports completion to native code. Show registers this instance with the activity before
 * launching the chooser under REQUEST_CODE. The activity can then call OnMailComposingFinished,
 * which passes the stored cppPointer to the native callback.
 */
package com.belnevel.symphony;

import android.content.Intent;
import android.text.Html;

public class MailComposer
{
	/**
	 * Request code used for the chooser launch, so its result comes back to the activity under
	 * this value.
	 */
	public static int REQUEST_CODE = 335533;

	public MailComposer(long cppPointer, SymphonyActivity activity, String appSelector, String[] toArray, String[] ccArray, String[] bccArray, String subject, String body, boolean isBodyHtml)
	{
		mCppPointer = cppPointer;
		mActivity = activity;
		mAppSelector = appSelector;
		mToArray = toArray;
		mCcArray = ccArray;
		mBccArray = bccArray;
		mSubject = subject;
		mBody = body;
		mIsBodyHtml = isBodyHtml;
	}

	public void Show()
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		
		// Null or empty fields are left out of the intent rather than sent as empty extras.
		if (mToArray != null && mToArray.length > 0)
		{
			intent.putExtra(Intent.EXTRA_EMAIL, mToArray);
		}

		if (mCcArray != null && mCcArray.length > 0)
		{
			intent.putExtra(Intent.EXTRA_CC, mCcArray);
		}

		if (mBccArray != null && mBccArray.length > 0)
		{
			intent.putExtra(Intent.EXTRA_BCC, mBccArray);
		}

		if (mSubject != null && mSubject.isEmpty() == false)
		{
			intent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
		}

		if (mBody != null && mBody.isEmpty() == false)
		{
			if (mIsBodyHtml == true)
			{
				intent.setType("plain/html");
				// The HTML body is converted to styled text before it is attached.
				intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mBody));
			}
			else
			{
				intent.setType("message/rfc822");
				intent.putExtra(Intent.EXTRA_TEXT, mBody);
			}
		}
		else
		{
			// Without a body, the type is still the RFC 822 mail type.
			intent.setType("message/rfc822");
		}
		
		mActivity.startWaitingMailComposerResult(this);
		mActivity.startActivityForResult(Intent.createChooser(intent, mAppSelector), REQUEST_CODE);
	}
	
	public void Hide()
	{
		
	}
	
	public void OnMailComposingFinished()
	{
		OnMailComposingFinished(mCppPointer);
	}

	/**
	 * Implemented natively; cppPointer identifies the native object waiting for completion.
	 */
	private native void OnMailComposingFinished(long cppPointer);
	
	private long mCppPointer = 0;
	private SymphonyActivity mActivity = null;
	private String mAppSelector = null;
	
	private String[] mToArray = null;
	private String[] mCcArray = null;
	private String[] mBccArray = null;
	private String mSubject = null;
	private String mBody = null;
	private boolean mIsBodyHtml = false;
}
