package ru.valvonex.framework.model.value;

import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Where a media file is: a URL, or a path on this device, whose data may start at an offset.
 */
public class VideoUrl implements Serializable {

    /** The answers of an expiry check. */
    public interface VideoUrlExpiredCheckListener {
        void onVideoUrlValid(String url);

        /** The server no longer gives the file at this URL (403 or 410). */
        void onVideoUrlExpired();

        void onHttpErrorCode(int errorCode);
    }

    public final String url;
    public final String contentFormat;
    /** Bytes before the media data of a local file. */
    public long offset;
    private final boolean mIsLocal;

    private VideoUrl(final String url, final String contentFormat, final long offset, final boolean isLocal) {
        this.url = url;
        this.contentFormat = contentFormat;
        this.offset = offset;
        mIsLocal = isLocal;
    }

    public static VideoUrl newUrl(final String url, final String contentFormat) {
        return new VideoUrl(url, contentFormat, 0, false);
    }

    /**
     * The offset is an int, so a local offset stays under 2 GiB.
     */
    public static VideoUrl newPath(final String path, final String contentFormat, final int offset) {
        return new VideoUrl(path, contentFormat, offset, true);
    }

    public boolean isLocal() {
        return mIsLocal;
    }

    /**
     * Asks the server for the file, on the calling thread, and answers by its status: valid for
     * success, expired for 403 and 410, else the code (0 when there is no answer). A local file is
     * valid.
     */
    public void checkIsUrlExpired(final VideoUrlExpiredCheckListener listener) {
        if (mIsLocal) {
            listener.onVideoUrlValid(url);
            return;
        }
        int code;
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are 10 s, so a stalled server can hold the calling thread for about 20
            // s.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Asks for the first byte only, so the check does not download the file. A server that
            // honours this answers 206, which counts as valid.
            connection.setRequestProperty("Range", "bytes=0-0");
            code = connection.getResponseCode();
            connection.disconnect();
        } catch (final IOException e) {
            // A malformed URL, a refused connection or a timeout all end here and reach
            // onHttpErrorCode(0).
            code = 0;
        }
        // HttpURLConnection follows redirects by default, so a 3xx arrives here only when it does
        // not.
        if (code >= 200 && code < 400) {
            listener.onVideoUrlValid(url);
        } else if (code == HttpURLConnection.HTTP_FORBIDDEN || code == HttpURLConnection.HTTP_GONE) {
            listener.onVideoUrlExpired();
        } else {
            listener.onHttpErrorCode(code);
        }
    }

    @Override
    public String toString() {
        // A zero offset is left out, e.g. "file /a (fmt)" against "file /a (fmt, from 512)".
        return (mIsLocal ? "file " : "") + url + " (" + contentFormat + (offset != 0 ? ", from " + offset : "") + ")";
    }
}
