/*
 * Fetches a media manifest once, blocking the caller for up to WAIT_TIMEOUT milliseconds, then
 * hands the parsed manifest to a subclass that builds the video and audio renderers. The fetch
 * callback runs on the looper of the shared handler. It passes its result back through two
 * volatile fields and a one-count latch. The calling thread waits on the latch, then checks the
 * error field first and the manifest field second.
 */
package ru.valvonex.framework.media.exoplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.util.Pair;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.upstream.UriDataSource;
import com.google.android.exoplayer.upstream.UriLoadable;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.valvonex.framework.model.value.MediaFile;
import ru.valvonex.framework.model.value.VideoUrl;

@TargetApi(16)
abstract class BaseExoPlayerManifestedRenderersBuilder<M> extends BaseExoPlayerRenderersBuilder {
    /**
     * Upper bound, in milliseconds, on how long buildRenderers waits for the manifest callback.
     */
    protected static final int WAIT_TIMEOUT = 500;

    /**
     * Written from the fetch callback thread and read by the waiting caller, hence volatile.
     */
    private volatile M mManifest = null;
    private volatile Exception mManifestError = null;

    protected BaseExoPlayerManifestedRenderersBuilder(Handler handler, ExoPlayerListener listener) {
        super(handler, listener);
    }

    @Override
    public Pair<MediaCodecVideoTrackRenderer, MediaCodecAudioTrackRenderer> buildRenderers(Context context, int token, int appVersion, String session, int contentId, MediaFile mediaFile, VideoUrl videoUrl) throws Exception {
        UriDataSource manifestDataSource = new DefaultUriDataSource(context, USER_AGENT);
        ManifestFetcher<M> manifestFetcher = new ManifestFetcher<>(videoUrl.url, manifestDataSource, getParser());
        // Whichever callback fires counts this down, so a single success or failure releases the
        // wait.
        final CountDownLatch manifestReadyEvent = new CountDownLatch(1);
        manifestFetcher.singleLoad(mHandler.getLooper(), new ManifestFetcher.ManifestCallback<M>() {
            @Override
            public void onSingleManifest(M manifest) {
                mManifest = manifest;
                manifestReadyEvent.countDown();
            }

            @Override
            public void onSingleManifestError(IOException e) {
                mManifestError = e;
                manifestReadyEvent.countDown();
            }
        });
        try {
            manifestReadyEvent.await(WAIT_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignored) {
        }
        if (mManifestError != null) {
            throw mManifestError;
        }
        // No error and no manifest means the wait timed out, or was interrupted, before either
        // callback ran.
        if (mManifest == null) {
            throw new TimeoutException();
        }
        return buildRenderersInner(context, token, appVersion, session, contentId, mediaFile, videoUrl, manifestDataSource, manifestFetcher, mManifest);
    }

    protected abstract UriLoadable.Parser<M> getParser();

    protected abstract Pair<MediaCodecVideoTrackRenderer, MediaCodecAudioTrackRenderer> buildRenderersInner(Context context, int token, int appVersion, String session, int contentId, MediaFile mediaFile, VideoUrl videoUrl, UriDataSource dataSource, ManifestFetcher<M> manifestFetcher, M manifest) throws Exception;

}
