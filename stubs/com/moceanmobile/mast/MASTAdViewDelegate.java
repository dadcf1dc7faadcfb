/*
 * Part of the MAST stand-in (see MASTAdView): the ad view's listeners.
 */
package com.moceanmobile.mast;

import android.graphics.Rect;

import com.moceanmobile.mast.mraid.IWebView;

import java.util.Map;

public interface MASTAdViewDelegate {
    interface RequestListener {
        void onReceivedAd(MASTAdView adView);

        void onFailedToReceiveAd(MASTAdView adView, Exception exception);

        void onReceivedThirdPartyRequest(MASTAdView adView, Map<String, String> properties, Map<String, String> parameters);
    }

    interface LogListener {
        boolean onLogEvent(MASTAdView adView, String event, MASTAdView.LogLevel logLevel);
    }

    interface RichMediaListener {
        void onExpanded(MASTAdView adView);

        void onCollapsed(MASTAdView adView);

        void onResized(MASTAdView adView, Rect area);

        void onClose(MASTAdView adView);

        void onLoaded(MASTAdView adView, IWebView webView);

        boolean onPlayVideo(MASTAdView adView, String url);

        void onEventProcessed(MASTAdView adView, String request);
    }
}
