/*
 * Part of the ConnectSDK stand-in (see com.connectsdk.discovery.DiscoveryManager): a media item.
 */
package com.connectsdk.core;

public class MediaInfo {
    private final String mUrl;
    private final String mMimeType;
    private final String mTitle;

    private MediaInfo(final String url, final String mimeType, final String title) {
        mUrl = url;
        mMimeType = mimeType;
        mTitle = title;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public String getTitle() {
        return mTitle;
    }

    public static class Builder {
        private final String mUrl;
        private final String mMimeType;
        private String mTitle;

        public Builder(final String url, final String mimeType) {
            mUrl = url;
            mMimeType = mimeType;
        }

        public Builder setTitle(final String title) {
            mTitle = title;
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo(mUrl, mMimeType, mTitle);
        }
    }
}
