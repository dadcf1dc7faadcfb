/*
 * Manages a WebView placed over the activity's main layout for a native object identified by
 * nativePtr. Other threads reach the view only through runOnUiThread or runOnUiThreadAndWait,
 * which post work to the UI thread; the second also blocks until the work has run, and results
 * such as cookies and the current URL come back through fields. The constructor builds the view
 * and its layout params, and position then applies offset and size. show attaches the view, hide
 * detaches it, and destroy tears it down and sets mWebView to null, so methods that touch mWebView
 * can't be used after it. Finished page loads are reported natively through onFinishLoadingNative.
 */
package com.belnevel.symphony;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class MyWebView
{
	public MyWebView(final long nativePtr, final SymphonyActivity activity, final int x, final int y, final int width, final int height)
	{
		mNativePtr = nativePtr;
		mActivity = activity;
		
		mWidth = width;
		mHeight = height;
		
		runOnUiThreadAndWait(new SimpleCallable()
		{
			public void call()
			{
				ViewGroup baseLayout = activity.getMainLayout();
				
				boolean isRelativeLayout = false;
				boolean isFrameLayout = false;
				
				// The main layout's type decides which LayoutParams subclass is built. If the
				// layout is neither a RelativeLayout nor a FrameLayout, mLayoutParams stays null.
				try
				{
					RelativeLayout relLayout = (RelativeLayout) baseLayout;
					isRelativeLayout = true;
				}
				catch (ClassCastException e)
				{
				}
				
				if (isRelativeLayout == false)
				{
					try
					{
						FrameLayout frameLayout = (FrameLayout) baseLayout;
						isFrameLayout = true;
					}
					catch (ClassCastException e)
					{
					}
				}
				
				if (isRelativeLayout == true)
				{
					// now we can set the layout params
					mLayoutParams = new RelativeLayout.LayoutParams(width, height);
				}
				else if (isFrameLayout == true)
				{
					// now we can set the layout params
					mLayoutParams = new FrameLayout.LayoutParams(width, height);
				}
				
				mWebView = new WebView(activity);
				final WebSettings webSettings = mWebView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setDomStorageEnabled(true);

				// A transparent background lets the views beneath show through wherever the page
				// draws nothing.
				mWebView.setBackgroundColor(Color.TRANSPARENT);
				mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
				mWebView.setHorizontalScrollBarEnabled(false);

				// set the webviewclient
				mWebView.setWebViewClient(new MyWebViewClient());
				
		        CookieManager cookieManager = CookieManager.getInstance();
		        // From API 21, third-party cookies are enabled per WebView; older versions get
		        // only the global cookie switch.
		        if (Build.VERSION.SDK_INT >= 21)
		        {
		           cookieManager.setAcceptThirdPartyCookies(mWebView, true);
		        }
		        else
		        {
		            cookieManager.setAcceptCookie(true);
		        }
			}
		});
		
		// Runs after the blocking UI task has finished, so mLayoutParams has been built when
		// margins are applied.
		position(x, y, width, height);
	}
	
	public long getNativePtr()
	{
		return mNativePtr;
	}
	
	public String getUrl()
	{
		return mCurrentUrl;
	}
	
	public String getWebviewCookies(final String url)
	{
		runOnUiThreadAndWait(new SimpleCallable()
		{
			public void call()
			{
			    CookieManager cookieManager = CookieManager.getInstance();
			    // Written on the UI thread and read by the caller after the wait returns.
			    mCookies = cookieManager.getCookie(url);
			}
		});
	    return mCookies;
	}
	
	public void updateUrl()
	{
		// Doesn't wait, so getUrl keeps returning the previous value until this task has run.
		runOnUiThread(new SimpleCallable()
		{
			public void call()
			{
				mCurrentUrl = mWebView.getUrl();
			}
		});
	}

	public void navigate(final String url)
	{
		runOnUiThreadAndWait(new SimpleCallable()
		{
			public void call()
			{
				mWebView.loadUrl(url);
			}
		});
	}

	public void show()
	{
		final SymphonyActivity activity = mActivity;
		
		runOnUiThread(new SimpleCallable()
		{
			public void call()
			{
				// Attaches the view with the stored params, so margins set by position take
				// effect.
				activity.getMainLayout().addView(mWebView, mLayoutParams);
				mWebView.requestFocus(View.FOCUS_DOWN);
			}
		});
	}
	
	public void hide()
	{
		// Captured now, so a later destroy that sets mWebView to null doesn't change which view
		// this removal targets.
		final WebView savedWebView = mWebView;
		final SymphonyActivity savedActivity = mActivity;
		
		runOnUiThreadAndWait(new SimpleCallable()
		{
			public void call()
			{
				savedActivity.getMainLayout().removeView(savedWebView);
			}
		});
	}

	/**
	 * Reuses the size given to the constructor, not any size passed to position later.
	 */
	public void setPosition(int x, int y)
	{
		position(x, y, mWidth, mHeight);
	}
	
	public void position(int x, int y, int width, int height)
	{
		// Margins are changed on the caller's thread; the view picks them up only when
		// setLayoutParams runs on the UI thread.
		mLayoutParams.leftMargin = x;
		mLayoutParams.topMargin = y;
		mLayoutParams.width = width;
		mLayoutParams.height = height;
		
		runOnUiThreadAndWait(new SimpleCallable()
		{
			public void call()
			{
				mWebView.setLayoutParams(mLayoutParams);
			}
		});
	}
	
	public void destroy()
	{
		runOnUiThread(new SimpleCallable()
		{
			public void call()
			{
				// The blank page and stopLoading halt page work before the view is detached,
				// cleared and destroyed.
				mWebView.loadUrl("about:blank");
				mWebView.stopLoading();
			
				if (mWebView.getHandler() != null)
				{
					mWebView.getHandler().removeCallbacksAndMessages(null);
				}
			
				mWebView.removeAllViews();
			    
				ViewGroup parent = (ViewGroup) mWebView.getParent();
				if (parent != null)
				{
					parent.removeView(mWebView);
				}
			
				mWebView.setWebChromeClient(null);
				mWebView.setWebViewClient(null);
				mWebView.setTag(null);
				mWebView.clearHistory();
			
				mWebView.destroy();
			
				mWebView = null;
			}
		});
	}
	
	/**
	 * Posts the callable and blocks the caller until the UI thread has run it. The caller holds
	 * the runnable's monitor from posting until wait releases it, and the UI thread must take the
	 * same monitor before running, so notify can't fire before the caller is waiting. An interrupt
	 * ends the wait early without an error.
	 */
	private void runOnUiThreadAndWait(final SimpleCallable callable)
	{
		Runnable runnable = new Runnable()
		{
      		public void run()
      		{
      			synchronized (this)
      			{
      				callable.call();
      				this.notify();
      			}
     		}
    	};
    	
    	synchronized (runnable)
    	{
    		mActivity.runOnUiThread(runnable);
    		
    	    try
			{
				runnable.wait();
			}
    	    catch (InterruptedException e)
			{}
    	}
	}
	
	private void runOnUiThread(final SimpleCallable callable)
	{
		Runnable runnable = new Runnable()
		{
      		public void run()
      		{
      			synchronized (this)
      			{
      				callable.call();
      			}
     		}
    	};
    	
    	mActivity.runOnUiThread(runnable);
	}

	/**
	 * Reports each finished page load to native code; the url is not passed on.
	 */
	private class MyWebViewClient extends WebViewClient
	{
		@Override
		public void onPageFinished(WebView view, String url)
		{
			onFinishLoadingNative();
		}
	}

	private native void onFinishLoadingNative();

	private interface SimpleCallable
	{
		void call();
	}

	private static final String LOG_TAG = "SymphonyJava";

	private long mNativePtr = 0;
	private SymphonyActivity mActivity = null;
	
	private ViewGroup.MarginLayoutParams mLayoutParams = null;
	private WebView mWebView = null;
	private int mWidth = 0;
	private int mHeight = 0;
	/**
	 * Set only by updateUrl's task; empty until that task first runs.
	 */
	private String mCurrentUrl = "";
	private String mCookies = "";
}
