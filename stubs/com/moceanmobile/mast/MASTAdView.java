/*
 * Stand-in for the Mocean MAST ad view (com.moceanmobile.mast), which no registry here serves; an
 * ad renderer is not rebuilt. It shows a rich media (MRAID) ad's page in a WebView and reports
 * the load to its listeners; it runs no MRAID bridge of its own.
 */
package com.moceanmobile.mast;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.moceanmobile.mast.mraid.IWebView;

public class MASTAdView extends FrameLayout {
    public enum LogLevel {
        Error, Debug
    }

    private final WebView mWebView;
    private MASTAdViewDelegate.RequestListener mRequestListener;
    private MASTAdViewDelegate.LogListener mLogListener;
    private MASTAdViewDelegate.RichMediaListener mRichMediaListener;

    public MASTAdView(final Context context) {
        super(context);
        mWebView = new WebView(context);
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mWebView.setWebViewClient(new WebViewClient() {
            // onFailedToReceiveAd is never called here, even when the page fails to load, though
            // the real ad view reports failures through it.
            @Override
            public void onPageFinished(final WebView view, final String url) {
                if (mRequestListener != null)
                    mRequestListener.onReceivedAd(MASTAdView.this);
                if (mRichMediaListener != null)
                    mRichMediaListener.onLoaded(MASTAdView.this, script -> mWebView.evaluateJavascript(script, null));
            }
        });
    }

    public void setRequestListener(final MASTAdViewDelegate.RequestListener listener) {
        mRequestListener = listener;
    }

    public void setLogListener(final MASTAdViewDelegate.LogListener listener) {
        mLogListener = listener;
    }

    public void setRichMediaListener(final MASTAdViewDelegate.RichMediaListener listener) {
        mRichMediaListener = listener;
    }

    public MASTAdViewDelegate.RichMediaListener getRichMediaListener() {
        return mRichMediaListener;
    }

    public void renderRichMediaFromUrl(final String url) {
        if (mLogListener != null)
            mLogListener.onLogEvent(this, "Rendering " + url, LogLevel.Debug);
        mWebView.loadUrl(url);
    }

    public void onDestroy() {
        mWebView.destroy();
    }
}
