/*
 * Builds the video and audio renderers for a DASH stream from a manifest that has already been
 * fetched and parsed. For a live manifest carrying a UTC timing element it first waits briefly to
 * resolve the clock offset between device and server. That value is then handed to both chunk
 * sources. If the first period has a protected adaptation set, it picks a Widevine or PlayReady
 * DRM session manager by content format and posts license requests over HTTP. Video and audio each
 * get their own DASH chunk source and chunk sample source, sharing one load control and one
 * bandwidth meter.
 */
package ru.valvonex.framework.media.exoplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaDrm;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.chunk.ChunkSource;
import com.google.android.exoplayer.chunk.FormatEvaluator;
import com.google.android.exoplayer.dash.DashChunkSource;
import com.google.android.exoplayer.dash.DefaultDashTrackSelector;
import com.google.android.exoplayer.dash.mpd.AdaptationSet;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescriptionParser;
import com.google.android.exoplayer.dash.mpd.Period;
import com.google.android.exoplayer.dash.mpd.UtcTimingElement;
import com.google.android.exoplayer.dash.mpd.UtcTimingElementResolver;
import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.upstream.UriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;
import com.google.android.exoplayer.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ru.valvonex.framework.model.value.MediaFile;
import ru.valvonex.framework.model.value.MediaFormat;
import ru.valvonex.framework.model.value.VideoUrl;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.IoUtils;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.NetworkUtils;

/**
 * API 16 matches the MediaCodec-based renderers, while the DRM paths also need API 18, which
 * buildRenderersInner checks at run time.
 */
@TargetApi(16)
class ExoPlayerDashRenderersBuilder extends BaseExoPlayerManifestedRenderersBuilder<MediaPresentationDescription> {

    /**
     * 64 KiB allocation unit for the shared DefaultAllocator; the buffer sizes below are multiples
     * of it.
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    /**
     * Video buffer contribution: 200 × 65,536 = 13,107,200 bytes (12.5 MiB).
     */
    private static final int VIDEO_BUFFER_SEGMENTS = 200;
    /**
     * Audio buffer contribution: 54 × 65,536 = 3,538,944 bytes (3.375 MiB).
     */
    private static final int AUDIO_BUFFER_SEGMENTS = 54;
    /**
     * How far behind the live edge of a dynamic manifest playback aims to sit; passed to both DASH
     * chunk sources.
     */
    private static final long LIVE_EDGE_LATENCY_MS = 30000;

    /**
     * Device-to-server clock offset resolved from the UTC timing element. It is volatile because
     * the resolver callback, which may run on another thread, writes it. It keeps its prior value,
     * 0 at first, when resolution fails or times out.
     */
    private volatile long mElapsedRealtimeOffsetMs = 0;

    ExoPlayerDashRenderersBuilder(Handler handler, ExoPlayerListener exoPlayerListener) {
        super(handler, exoPlayerListener);
    }

    /**
     * Supplies the MPD parser that turns the fetched manifest into a MediaPresentationDescription.
     */
    @Override
    protected MediaPresentationDescriptionParser getParser() {
        return new MediaPresentationDescriptionParser();
    }

    /**
     * Resolves the live clock offset if needed, chooses a DRM session manager, then wires the
     * chunk sources, sample sources and renderers in that order. It throws UnsupportedDrmException
     * when protected content cannot be played on this device or in this format. The arguments are
     * final because the DRM callbacks capture appVersion, session, contentId and mediaFile.
     */
    @Override
    protected Pair<MediaCodecVideoTrackRenderer, MediaCodecAudioTrackRenderer> buildRenderersInner(final Context context,
                                                                                                   final int token,
                                                                                                   final int appVersion,
                                                                                                   final String session,
                                                                                                   final int contentId,
                                                                                                   final MediaFile mediaFile,
                                                                                                   final VideoUrl videoUrl,
                                                                                                   final UriDataSource manifestDataSource,
                                                                                                   final ManifestFetcher<MediaPresentationDescription> manifestFetcher,
                                                                                                   final MediaPresentationDescription manifest)
            throws UnsupportedDrmException {
        // Only dynamic manifests with a UTC timing element need the offset. It must be resolved
        // before the chunk sources are built, because they receive its current value rather than
        // the field.
        if (manifest.dynamic && manifest.utcTiming != null) {
            elapseRealtimeOffset(manifestDataSource, manifestFetcher, manifest);
        }
        StreamingDrmSessionManager drmSessionManager = null;
        boolean filterHdContent = false;
        // Whether content is protected is decided from the first period only.
        if (hasContentProtection(manifest)) {
            // MediaDrm exists only from API 18, so protected content fails on older devices.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                throw new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR);
            } else if (MediaFormat.isDashWidevine(videoUrl.contentFormat)) {
                // Widevine sessions run on the handler's looper and deliver DRM events to the
                // shared listener.
                drmSessionManager = StreamingDrmSessionManager.newWidevineInstance(mHandler.getLooper(), new MediaDrmCallback() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                    public byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) {
                        return new byte[0];
                    }

                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                    public byte[] executeKeyRequest(UUID uuid, final MediaDrm.KeyRequest request) throws IOException, UnsupportedDrmException {
                        // Falls back to a fixed proxy URL when the key request carries no default
                        // license URL.
                        String url = request.getDefaultUrl();
                        if (TextUtils.isEmpty(url)) {
                            url = "https://drm.example/proxy/";
                        }
                        // The URL is rebuilt from its scheme, authority, path and raw query so the
                        // parameters below are appended after any existing ones. For example, a
                        // URL with query a=1, appVersion 42, session s and contentId 7 ends in
                        // ?a=1&app_version=42&session=s&content_id=7.
                        Uri baseUri = Uri.parse(url);
                        final Uri.Builder uriBuilder = new Uri.Builder();
                        final String scheme = baseUri.getScheme();
                        final String authority = baseUri.getAuthority();
                        final String path = baseUri.getPath();
                        final String query = baseUri.getEncodedQuery();
                        uriBuilder.scheme(scheme).authority(authority).path(path).encodedQuery(query);
                        uriBuilder.appendQueryParameter("app_version", Integer.toString(appVersion))
                                .appendQueryParameter("session", session)
                                .appendQueryParameter("content_id", Integer.toString(contentId));
                        // The asset parameter is added only when a media file with a non-empty
                        // asset id is present.
                        if (mediaFile != null) {
                            final String assetId = mediaFile.mdrm_asset_id;
                            if (!TextUtils.isEmpty(assetId)) {
                                uriBuilder.appendQueryParameter("asset", assetId);
                            }
                        }

                        // One-element arrays let the anonymous handlers below hand back the
                        // response code and exception, since captured locals must be final.
                        final int[] responseCode = {0};
                        final Exception[] exception = {null};
                        byte[] license = null;
                        final String licenseUrl = uriBuilder.build().toString();

                        // POSTs the opaque key request bytes as application/octet-stream and reads
                        // the whole response body as the license.
                        license = NetworkUtils.handleConnection(licenseUrl, "POST", "application/octet-stream", new NetworkUtils.OutputHandler() {
                            @Override
                            public void handleOutput(OutputStream outputStream) throws IOException {
                                IoUtils.writeBytes(request.getData(), outputStream, false);
                            }
                        }, new NetworkUtils.InputHandler<byte[]>() {
                            @Override
                            public byte[] handleInput(InputStream inputStream) throws IOException {
                                return IoUtils.readBytes(inputStream, false);
                            }
                        }, new NetworkUtils.ResponseHandler() {
                            @Override
                            public void handleResponseCode(int responseVal) {
                                responseCode[0] = responseVal;
                            }

                            @Override
                            public void handleException(Exception responseException) {
                                exception[0] = responseException;
                            }
                        });
                        // Results are checked in order: a recorded non-zero response code, then a
                        // recorded exception, then an empty license. Each becomes an
                        // UnsupportedDrmException with the instantiation-error reason, and only a
                        // non-empty license is returned.
                        if (responseCode[0] != 0) {
                            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR, new NetworkUtils.HttpErrorException(responseCode[0]));
                        } else if (exception[0] != null) {
                            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR, exception[0]);
                        } else if (ArrayUtils.isEmpty(license)) {
                            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR);
                        } else {
                            return license;
                        }
                    }
                }, null, mHandler, mListener);

            } else if (MediaFormat.isDashPlayready(videoUrl.contentFormat)) {
                filterHdContent = false;
                // PlayReady sessions also run on the handler's looper and report to the shared
                // listener.
                drmSessionManager = StreamingDrmSessionManager.newPlayReadyInstance(mHandler.getLooper(),
                        new MediaDrmCallback() {
                            @Override
                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                            public byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) {
                                return new byte[0];
                            }

                            @Override
                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                            public byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws IOException, UnsupportedDrmException {
                                // Unlike the Widevine path, a missing license URL fails at once
                                // instead of falling back, and no query parameters are added.
                                String url = request.getDefaultUrl();
                                if (TextUtils.isEmpty(url)) {
                                    throw new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR);
                                }
                                // Posts the request data with no extra headers and returns the
                                // response body as the license.
                                return Util.executePost(url, request.getData(), null);
                            }
                        }, null, mHandler, mListener);
            } else {
                // Protected content whose format is neither DASH Widevine nor DASH PlayReady is
                // rejected.
                throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
            }
        }

        // One load control and allocator serve both the video and audio sample sources, so both
        // draw their buffers from the same pool of 64 KiB segments.
        LoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(BUFFER_SEGMENT_SIZE));
        // A single bandwidth meter is fed by both data sources and read by both adaptive
        // evaluators.
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        // The video chunk source loads segments through the manifest fetcher and chooses video
        // representations with the selector's HD filter flag. It adapts format to measured
        // bandwidth, and token identifies it as the event source.
        final ChunkSource videoChunkSource = new DashChunkSource(manifestFetcher,
                DefaultDashTrackSelector.newVideoInstance(context, true, filterHdContent),
                new DefaultUriDataSource(context, bandwidthMeter, "!!!TEST!!!"),
                new FormatEvaluator.AdaptiveEvaluator(bandwidthMeter),
                LIVE_EDGE_LATENCY_MS, mElapsedRealtimeOffsetMs, null, null,
                token);

        // Contributes 200 segments (12.5 MiB) to the shared load control's buffer target.
        final ChunkSampleSource videoSampleSource = new ChunkSampleSource(videoChunkSource, loadControl,
                VIDEO_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, null, null,
                token);

        // 5000 ms is the allowed joining time and 50 the dropped-frame count that triggers a
        // notification. true lets clear samples play before keys arrive, and drmSessionManager is
        // null for unprotected content.
        final MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context,
                videoSampleSource, MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT,
                5000, drmSessionManager, true, mHandler, mListener,
                50);

        // Audio mirrors the video chain, using the default audio track selector with the same
        // live-edge latency and clock offset.
        final ChunkSource audioChunkSource = new DashChunkSource(manifestFetcher,
                DefaultDashTrackSelector.newAudioInstance(),
                new DefaultUriDataSource(context, bandwidthMeter, "!!!TEST!!!"),
                new FormatEvaluator.AdaptiveEvaluator(bandwidthMeter), LIVE_EDGE_LATENCY_MS, mElapsedRealtimeOffsetMs,
                null, null, token);

        // Contributes 54 segments (3.375 MiB) to the shared buffer target.
        final ChunkSampleSource audioSampleSource = new ChunkSampleSource(audioChunkSource, loadControl,
                AUDIO_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, null, null,
                token);
        final MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(
                audioSampleSource, MediaCodecSelector.DEFAULT, drmSessionManager, true, mHandler, mListener);

        // First element is the video renderer, second the audio renderer.
        return new Pair<>(videoRenderer, audioRenderer);
    }

    /**
     * Resolves the manifest's UTC timing element against the manifest load timestamp and blocks
     * the caller for at most 500 ms until a callback fires. On error the offset is left unchanged.
     * On timeout the method returns with the old value; a later callback still updates the field
     * but not sources already built.
     */
    private void elapseRealtimeOffset(UriDataSource manifestDataSource,
                                      ManifestFetcher<MediaPresentationDescription> manifestFetcher,
                                      MediaPresentationDescription manifest) {
        final CountDownLatch offsetReadyEvent = new CountDownLatch(1);
        UtcTimingElementResolver.resolveTimingElement(manifestDataSource, manifest.utcTiming,
                manifestFetcher.getManifestLoadCompleteTimestamp(), new UtcTimingElementResolver.UtcTimingCallback() {
                    @Override
                    public void onTimestampResolved(UtcTimingElement utcTiming, long elapsedRealtimeOffsetMs) {
                        ExoPlayerDashRenderersBuilder.this.mElapsedRealtimeOffsetMs = elapsedRealtimeOffsetMs;
                        offsetReadyEvent.countDown();
                    }

                    @Override
                    public void onTimestampError(UtcTimingElement utcTiming, IOException cause) {
                        L.ee("Failed to resolve UtcTiming element [" + utcTiming + "]", cause);
                        offsetReadyEvent.countDown();
                    }
                });
        // An interrupt ends the wait early and is swallowed, leaving the offset as it is.
        try {
            offsetReadyEvent.await(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Returns true as soon as any adaptation set of known type in period 0 declares content
     * protection. Sets of unknown type are ignored, and a period with no adaptation sets gives
     * false.
     */
    private boolean hasContentProtection(MediaPresentationDescription manifest) {
        boolean hasContentProtection = false;
        Period period = manifest.getPeriod(0);
        for (int j = 0; j < period.adaptationSets.size(); j++) {
            AdaptationSet adaptationSet = period.adaptationSets.get(j);
            if (adaptationSet.type != AdaptationSet.TYPE_UNKNOWN && adaptationSet.hasContentProtection()) {
                hasContentProtection = true;
                break;
            }
        }
        return hasContentProtection;
    }
}
