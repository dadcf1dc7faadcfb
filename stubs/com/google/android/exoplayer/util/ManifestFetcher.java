/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): loads and parses a manifest on a thread of
 * its own and answers on the given looper.
 */
package com.google.android.exoplayer.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer.upstream.UriDataSource;
import com.google.android.exoplayer.upstream.UriLoadable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Only an IOException reaches the callback here; any other exception from the source or parser
 * ends the loader thread with no callback, where ExoPlayer's Loader reports it as an
 * UnexpectedLoaderException.
 */
public class ManifestFetcher<T> {

    public interface ManifestCallback<T> {
        void onSingleManifest(T manifest);

        void onSingleManifestError(IOException e);
    }

    private final String mManifestUri;
    private final UriDataSource mDataSource;
    private final UriLoadable.Parser<T> mParser;
    private volatile T mManifest;
    private volatile long mLoadCompleteTimestamp;

    public ManifestFetcher(String manifestUri, UriDataSource uriDataSource, UriLoadable.Parser<T> parser) {
        mManifestUri = manifestUri;
        mDataSource = uriDataSource;
        mParser = parser;
    }

    public void singleLoad(Looper callbackLooper, final ManifestCallback<T> callback) {
        final Handler handler = new Handler(callbackLooper);
        new Thread(() -> {
            try (InputStream in = mDataSource.open(mManifestUri)) {
                final T manifest = mParser.parse(mManifestUri, in);
                mManifest = manifest;
                mLoadCompleteTimestamp = SystemClock.elapsedRealtime();
                handler.post(() -> callback.onSingleManifest(manifest));
            } catch (final IOException e) {
                handler.post(() -> callback.onSingleManifestError(e));
            }
        }, "ExoPlayerStandIn:Manifest").start();
    }

    public T getManifest() {
        return mManifest;
    }

    public long getManifestLoadCompleteTimestamp() {
        return mLoadCompleteTimestamp;
    }
}
