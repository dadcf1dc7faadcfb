/*
 * Part of the MAST stand-in (see com.moceanmobile.mast.MASTAdView): the ad's page.
 */
package com.moceanmobile.mast.mraid;

public interface IWebView {
    void injectJavascript(String script);
}
