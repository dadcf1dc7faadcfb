/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): a DRM session's keys ran out.
 */
package com.google.android.exoplayer.drm;

public final class KeysExpiredException extends Exception {
}
