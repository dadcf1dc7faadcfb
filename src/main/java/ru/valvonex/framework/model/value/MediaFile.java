/*
 * Playable media file that adds a DRM asset id, a local flag and a lazily created session id to
 * ContentFile, and builds VideoUrl objects from them.
 */
package ru.valvonex.framework.model.value;

import java.io.Serializable;
import java.util.UUID;

public class MediaFile extends ContentFile implements Serializable {

    private static final String MDRM_ASSET_ID = "mdrm_asset_id";

    @Value(jsonKey = MDRM_ASSET_ID)
    public String mdrm_asset_id;

    @Value
    public boolean isLocal = false;

    @Value
    public String sessionId;

    public MediaFile() {
    }

    public MediaFile(final String url, final String contentFormat) {
        super(url, contentFormat);
    }

    public MediaFile(final String url, final String contentFormat, final String drmAsset, final boolean isLocal) {
        super(url, contentFormat);
        this.mdrm_asset_id = drmAsset;
        this.isLocal = isLocal;
    }

    /**
     * Creates a random UUID on the first call and keeps it, so every URL from this object carries
     * the same session.
     */
    public String getSessionId() {
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
        }
        return sessionId;
    }

    public VideoUrl makeVideoUrl(final boolean isSessionless) {
        // Local files and sessionless requests use the bare url; in every other case "?sessionID="
        // plus the session id is appended.
        final String url = this.url + ((isSessionless || isLocal) ? "" : "?sessionID=" + getSessionId());
        // Local files go through VideoUrl.newPath and remote ones through newUrl.
        return isLocal ? VideoUrl.newPath(url, content_format, 0) : VideoUrl.newUrl(url, content_format);
    }

    /**
     * Gives a session-bearing URL for remote files.
     */
    public VideoUrl makeVideoUrl() {
        return makeVideoUrl(false);
    }
}
