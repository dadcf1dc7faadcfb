/*
 * Hosts the agreement screen in its own activity. The static show packs its arguments into intent
 * extras and starts the activity. onCreate unpacks them, sets the matching layout and runs Eula
 * with a null root, so Eula uses this activity's views and finishes it when the user answers.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import tv.sybedor.almagroup.R;

public class EulaActivity extends Activity
{
	/**
	 * Set by show and handed to Eula in onCreate; it is not put in the intent, so show must run
	 * before the activity is created.
	 */
	private static MainActivity mLastMainActivity;
	private static EulaActivity mLastEulaActivity;

	private long          mCppPointer   = 0;
	private boolean       mIsPhone      = false;
	private boolean       mAlreadyAgreed = false;
	private Eula          mEula;
	private EulaCallback  mEulaCallback;
	private String        mEulaLink;

	public static void show( MainActivity    mainActivity,
							 long            cppPointer,
							 EulaCallback    eulaCallback,
							 boolean         isPhone,
							 boolean         alreadyAgreed,
							 String          link )
	{
		mLastMainActivity = mainActivity;

		Intent intent = new Intent( mainActivity, EulaActivity.class );
		// Values are boxed so that onCreate reads each one with getSerializableExtra and casts it
		// back; the casts there must match these types. The callback must be Serializable to take
		// this putExtra overload.
		intent.putExtra( "CppPointer", new Long( cppPointer ) );
		intent.putExtra( "EulaCallback", eulaCallback );
		intent.putExtra( "IsPhone", new Boolean( isPhone ) );
		intent.putExtra( "AlreadyAgreed", new Boolean( alreadyAgreed ) );
		intent.putExtra( "EulaLink", link );		
		mainActivity.startActivity( intent );
	}

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

		mCppPointer = (Long)getIntent().getSerializableExtra( "CppPointer" );
		mEulaCallback = (EulaCallback)getIntent().getSerializableExtra( "EulaCallback" );
		mIsPhone = (Boolean)getIntent().getSerializableExtra( "IsPhone" );
		mAlreadyAgreed = (Boolean)getIntent().getSerializableExtra( "AlreadyAgreed" );
		mEulaLink = (String)getIntent().getSerializableExtra( "EulaLink" );

		if( mIsPhone )
		{
			setContentView( R.layout.com_tangible_games_eula_phone );
		}
		else
		{
			setContentView( R.layout.com_tangible_games_eula );
		}
		
        mEula = new Eula( this, mLastMainActivity );
		mEula.show( null, mEulaCallback, mIsPhone, mAlreadyAgreed, mEulaLink );
    }
}
