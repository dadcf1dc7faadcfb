/*
 * Contract for binding a content URL before playback: null means success, otherwise a PlayerError;
 * IO and JSON failures may be thrown. A listener pair reports either outcome.
 */
package ru.valvonex.framework.media.drm;

import java.io.IOException;

import org.json.JSONException;

import ru.valvonex.framework.media.PlayerError;

public interface UrlBinder {
	/**
	 * Runs in a background thread
	 */
	public PlayerError bindUrl(int appVersion, String url, String deviceId, int gmtOffset, String session) throws IOException, JSONException;

	public interface BindListener {
		public void onUrlBound();
		public void onUrlBindFailed(PlayerError error);
	}
}
