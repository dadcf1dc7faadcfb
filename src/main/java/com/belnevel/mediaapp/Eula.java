/*
 * Shows an agreement screen with a title, a web page loaded from a link, and agree and cancel
 * buttons, then reports the user's choice to an EulaCallback. The root passed to show sets the
 * mode. With a root, it inflates its own layout, adds it to that root and removes it on hide. With
 * a null root, it looks up the same view ids in the host activity and finishes that activity on
 * hide. The mIsShown flag pairs show and hide, so a repeated call of either does nothing.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import tv.sybedor.almagroup.R;

class Eula implements View.OnClickListener
{
	/**
	 * Used to inflate the layout, to find views in null-root mode and to be finished by hide;
	 * mMainActivity only supplies localized strings.
	 */
	private Activity      mActivity     = null;
	private MainActivity  mMainActivity = null;
	private boolean       mIsShown      = false;

	private ViewGroup     mRoot         = null;
	private View          mMainView     = null;
	private TextView      mEulaHeaderText = null;
	private WebView       mWebView      = null;
	private Button        mAgreeButton  = null;
	private Button        mCancelButton = null;
	private EulaCallback  mEulaCallback = null;

	public Eula( Activity mainActivity, MainActivity mainActivity_ )
	{
		mActivity     = mainActivity;
		mMainActivity = mainActivity_;
	}

	public boolean show( ViewGroup root, EulaCallback eulaCallback, boolean isPhone, boolean alreadyAgreed, String link )
	{
		if( mIsShown == true )
		{
			return false;
		}
		else
		{
			mRoot         = root;
			mEulaCallback = eulaCallback;
			
			if( mRoot != null )
			{
				LayoutInflater inflater = mActivity.getLayoutInflater();
				
				// The view is inflated once and reused by later show calls, so isPhone only picks
				// the layout on the first call with a root.
				if( mMainView == null )
				{
					if( isPhone )
					{
						mMainView = inflater.inflate( R.layout.com_tangible_games_eula_phone, null );
					}
					else
					{
						mMainView = inflater.inflate( R.layout.com_tangible_games_eula, null );
					}
				}
			}

			if( mRoot != null )
			{
				mRoot.addView( mMainView );
			}

			if( mRoot != null )
			{
				mEulaHeaderText = (TextView)mMainView.findViewById( R.id.eulaheadertext );
			}
			else
			{
				mEulaHeaderText = (TextView)mActivity.findViewById( R.id.eulaheadertext );
			}
			if( mEulaHeaderText != null )
			{
				mEulaHeaderText.setText( mMainActivity.getLocalizedString("subscription_rules_title") );
			}

			if( mRoot != null )
			{
				mWebView = (WebView)mMainView.findViewById( R.id.eulawebview );
			}
			else
			{
				mWebView = (WebView)mActivity.findViewById( R.id.eulawebview );
			}
			if( mWebView != null )
			{
				// Loading the URL into the same view and returning true keeps links the page opens
				// inside this WebView instead of handing them to another app.
				final WebViewClient webViewClient =
						new WebViewClient()
						{
							@Override
							public boolean shouldOverrideUrlLoading( WebView view, String url )
							{
									view.loadUrl( url );

									return true;
							}
						};

				mWebView.setWebViewClient( webViewClient );
				mWebView.loadUrl( link );
			}

			if( mRoot != null )
			{
				mAgreeButton = (Button)mMainView.findViewById( R.id.agreebutton );
			}
			else
			{
				mAgreeButton = (Button)mActivity.findViewById( R.id.agreebutton );
			}
			if( mAgreeButton != null )
			{
				mAgreeButton.setText( mMainActivity.getLocalizedString("subscription_rules_agree") );
				mAgreeButton.setOnClickListener( this );
			}

			if( mRoot != null )
			{
				mCancelButton = (Button)mMainView.findViewById( R.id.cancelbutton );
			}
			else
			{
				mCancelButton = (Button)mActivity.findViewById( R.id.cancelbutton );
			}
			if( mCancelButton != null )
			{
				if( alreadyAgreed )
				{
					mCancelButton.setText( mMainActivity.getLocalizedString("subscription_rules_close") );
				}
				else
				{
					mCancelButton.setText( mMainActivity.getLocalizedString("subscription_rules_cancel") );
				}
				mCancelButton.setOnClickListener( this );
			}
		
			// When the user already agreed, only the cancel button stays, relabeled as close, and
			// it takes focus. Otherwise focus starts on agree, so key navigation begins on a
			// visible button.
			if( alreadyAgreed )
			{
				if( mAgreeButton != null )
				{
					mAgreeButton.setVisibility( View.GONE );
				}
			}

			if( alreadyAgreed )
			{
				if( mCancelButton != null )
				{
					mCancelButton.requestFocus();
				}
			}
			else
			{
				if( mAgreeButton != null )
				{
					mAgreeButton.requestFocus();
				}
			}
			
			mIsShown = true;

			return true;
		}	
	}

	public void hide()
	{
		if( mIsShown == false )
		{
			return;
		}
		else
		{
			if( mRoot != null )
			{
				mRoot.removeView( mMainView );
			}
			else
			{
				mActivity.finish();
			}
		}
		
		mIsShown = false;
	}

	@Override
	public void onClick( View view )
	{
		// The callback runs before hide, so in null-root mode it runs while the activity is still
		// live, before finish is requested.
		if( view == mAgreeButton )
		{	
			if( mEulaCallback != null )
			{
				mEulaCallback.onEulaAgree();
			}

			hide();
		}
		else if( view == mCancelButton )
		{
			if( mEulaCallback != null )
			{
				mEulaCallback.onEulaCancel();
			}

			hide();
		}
	}
}
