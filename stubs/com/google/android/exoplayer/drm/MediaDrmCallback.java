/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): what a DRM session asks the app's licence
 * server.
 */
package com.google.android.exoplayer.drm;

import android.media.MediaDrm;

import java.util.UUID;

public interface MediaDrmCallback {
    byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws Exception;

    byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws Exception;
}
