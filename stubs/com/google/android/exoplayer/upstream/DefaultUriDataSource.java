/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): reads http(s) URLs with the given user
 * agent, files, the app's assets (asset:///) and content URIs.
 */
package com.google.android.exoplayer.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultUriDataSource implements UriDataSource {
    private final Context mContext;
    private final String mUserAgent;

    public DefaultUriDataSource(Context context, String userAgent) {
        this(context, null, userAgent);
    }

    /**
     * The bandwidth meter is ignored here.
     */
    public DefaultUriDataSource(Context context, BandwidthMeter bandwidthMeter, String userAgent) {
        mContext = context;
        mUserAgent = userAgent;
    }

    @Override
    public InputStream open(String url) throws IOException {
        final Uri uri = Uri.parse(url);
        final String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return new FileInputStream(uri.getPath());
        } else if ("asset".equals(scheme)) {
            return mContext.getAssets().open(uri.getPath().substring(1));
        } else if ("content".equals(scheme)) {
            return mContext.getContentResolver().openInputStream(uri);
        }
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("User-Agent", mUserAgent);
        final int responseCode = connection.getResponseCode();
        if (responseCode < 200 || responseCode > 299) {
            connection.disconnect();
            throw new IOException("Response code: " + responseCode + " for " + url);
        }
        return connection.getInputStream();
    }
}
