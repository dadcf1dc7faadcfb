/*
 * Narrows the parent click task so that only URLs recognized by the Adriver cookie processor go
 * through the HTTP request and redirect handling. Any other URL is recorded unchanged and opened
 * directly.
 */
package ru.valvonex.framework.model;

import android.content.Context;

import ru.valvonex.framework.utils.CookieProcessor;

public class AdvClickTask extends ClickTask {

    public AdvClickTask(Context context, String url, String[] clickTracking) {
        super(context, url, clickTracking);
    }

    @Override
    protected Void doInBackground(Void... unused) {

        if (!CookieProcessor.AdriverCookieProcessor.isAdriver(mUrlString)) {
            mRedirectedUrl = mUrlString;
            return null;
        } else {
            return super.doInBackground(unused);
        }
    }
}
