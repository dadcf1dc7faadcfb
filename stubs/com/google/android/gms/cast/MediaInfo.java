/*
 * Part of the Cast stand-in (see Cast): a media item to load on a receiver.
 */
package com.google.android.gms.cast;

public class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;

    private final String mContentId;
    private final String mContentType;
    private final int mStreamType;
    private final MediaMetadata mMetadata;

    private MediaInfo(String contentId, String contentType, int streamType, MediaMetadata metadata) {
        mContentId = contentId;
        mContentType = contentType;
        mStreamType = streamType;
        mMetadata = metadata;
    }

    public String getContentId() {
        return mContentId;
    }

    /** A receiver learns the length only from the stream; this one plays none, so it is unknown (-1). */
    public long getStreamDuration() {
        return -1L;
    }

    @Override
    public String toString() {
        return mContentId + " (" + mContentType + ", stream type " + mStreamType + ", " + mMetadata + ")";
    }

    public static class Builder {
        private final String mContentId;
        private String mContentType;
        private int mStreamType;
        private MediaMetadata mMetadata;

        /**
         * Any content ID is taken, even a null or empty one; the library's builder throws
         * IllegalArgumentException for either.
         */
        public Builder(String contentId) {
            mContentId = contentId;
        }

        public Builder setContentType(String contentType) {
            mContentType = contentType;
            return this;
        }

        public Builder setStreamType(int streamType) {
            mStreamType = streamType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            mMetadata = metadata;
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo(mContentId, mContentType, mStreamType, mMetadata);
        }
    }
}
