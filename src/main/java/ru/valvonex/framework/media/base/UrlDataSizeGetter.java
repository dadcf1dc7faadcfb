/*
 * Fetches the content length of a URL on a new thread and hands it to the listener, which runs on
 * that thread rather than on the caller's.
 */
package ru.valvonex.framework.media.base;

import java.net.HttpURLConnection;

import ru.valvonex.framework.utils.NetworkUtils;

public class UrlDataSizeGetter {
	public static void getSize(final String url, final OnSizeListener listener) {
		(new Thread() {
			@Override
			public void run() {
				NetworkUtils.handleConnection(url, new NetworkUtils.ConnectionHandler<Integer>() {
					@Override
					public Integer handleConnection(final HttpURLConnection conn) {
						// HttpURLConnection returns -1 when the length is unknown or too large for
						// an int, and the listener receives that -1 as is.
						final int result = conn.getContentLength();
						listener.onSize(result);
						return result;
					}
				});
			}
		}).start();
	}

	public interface OnSizeListener {
		void onSize(int size);
	}
}
