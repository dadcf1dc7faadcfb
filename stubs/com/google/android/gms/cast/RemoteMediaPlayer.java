/*
 * Part of the Cast stand-in (see Cast): the sender side of a receiver's media channel. Commands go
 * to the receiver of the client's device; the receiver answers with MEDIA_STATUS messages on the
 * channel's namespace, which keep this player's status.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteMediaPlayer implements Cast.MessageReceivedCallback {
    private static final String NAMESPACE = "urn:x-cast:com.google.cast.media";

    private OnStatusUpdatedListener mStatusListener;
    private MediaStatus mMediaStatus;
    private MediaInfo mMediaInfo;

    public interface OnStatusUpdatedListener {
        void onStatusUpdated();
    }

    public interface MediaChannelResult extends Result {
    }

    public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
        mStatusListener = listener;
    }

    public String getNamespace() {
        return NAMESPACE;
    }

    public MediaStatus getMediaStatus() {
        return mMediaStatus;
    }

    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo mediaInfo, boolean autoplay) {
        return load(client, mediaInfo, autoplay, 0);
    }

    public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        boolean loaded = receiver(client).load(mediaInfo, autoplay, playPosition);
        // The media comes only from this player's own load and stop never clears it; the library
        // takes getMediaInfo from each status the receiver sends.
        if (loaded)
            mMediaInfo = mediaInfo;
        return result(client, loaded);
    }

    public PendingResult<MediaChannelResult> seek(GoogleApiClient client, long position) {
        return result(client, receiver(client).seek(position));
    }

    public PendingResult<MediaChannelResult> pause(GoogleApiClient client) {
        return result(client, receiver(client).setPlayerState(MediaStatus.PLAYER_STATE_PAUSED));
    }

    public PendingResult<MediaChannelResult> play(GoogleApiClient client) {
        return result(client, receiver(client).setPlayerState(MediaStatus.PLAYER_STATE_PLAYING));
    }

    public PendingResult<MediaChannelResult> stop(GoogleApiClient client) {
        return result(client, receiver(client).setPlayerState(MediaStatus.PLAYER_STATE_IDLE));
    }

    public PendingResult<MediaChannelResult> requestStatus(GoogleApiClient client) {
        return result(client, receiver(client).sendStatus());
    }

    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
        try {
            JSONObject status = new JSONObject(message);
            if (!"MEDIA_STATUS".equals(status.getString("type")))
                return;
            // Only the player state and position are read, while the library's status also carries
            // media info, volume and more.
            mMediaStatus = new MediaStatus(status.getInt("playerState"), status.getLong("currentTime"));
        } catch (JSONException e) {
            return;
        }
        if (mStatusListener != null)
            mStatusListener.onStatusUpdated();
    }

    private static CastReceiver receiver(GoogleApiClient client) {
        return client.getClient(Cast.CLIENT_KEY).receiver();
    }

    private static PendingResult<MediaChannelResult> result(GoogleApiClient client, boolean done) {
        Status status = done ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR;
        // Each result is final before the method returns; the library's completes when the
        // receiver answers.
        return new Cast.Pending<MediaChannelResult>(() -> status, client.getLooper());
    }
}
