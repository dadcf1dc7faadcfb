/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): asks the platform's codec list for the
 * largest frame its H.264 decoders take.
 */
package com.google.android.exoplayer;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

public final class MediaCodecUtil {

    public static class DecoderQueryException extends Exception {
        DecoderQueryException(Throwable cause) {
            super(cause);
        }
    }

    private MediaCodecUtil() {
    }

    /** Width times height of the largest frame any H.264 decoder takes, 0 with no decoder. */
    public static int maxH264DecodableFrameSize() throws DecoderQueryException {
        int maxFrameSize = 0;
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
                if (info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if ("video/avc".equalsIgnoreCase(type)) {
                        MediaCodecInfo.VideoCapabilities video = info.getCapabilitiesForType(type).getVideoCapabilities();
                        // Max over all H.264 decoders' size limits; ExoPlayer uses its chosen
                        // decoder's levels.
                        maxFrameSize = Math.max(maxFrameSize,
                                video.getSupportedWidths().getUpper() * video.getSupportedHeights().getUpper());
                    }
                }
            }
        } catch (RuntimeException e) {
            throw new DecoderQueryException(e);
        }
        return maxFrameSize;
    }
}
