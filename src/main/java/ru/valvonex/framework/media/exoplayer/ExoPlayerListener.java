/*
 * Merges the event interfaces of the player, DRM session manager, video and audio renderers, chunk
 * sample source and DASH chunk source into one type. A single listener object can therefore be
 * handed to every renderer builder and every component they create.
 */
package ru.valvonex.framework.media.exoplayer;

import android.annotation.TargetApi;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.dash.DashChunkSource;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;

@TargetApi(16)
interface ExoPlayerListener extends ExoPlayer.Listener, StreamingDrmSessionManager.EventListener,
        MediaCodecVideoTrackRenderer.EventListener, MediaCodecAudioTrackRenderer.EventListener, ChunkSampleSource.EventListener, DashChunkSource.EventListener {

    int SAMPLE_SOURCE_TYPE_VIDEO = 1;
    int SAMPLE_SOURCE_TYPE_AUDIO = 2;
}
