/*
 * Contract for setting up DRM for one content URL, where a null PlayerError means success, plus a
 * listener pair for either outcome.
 */
package ru.valvonex.framework.media.drm;

import ru.valvonex.framework.media.PlayerError;

public interface DrmInitializer {
	/**
	 * Runs in a background thread
	 */
	public PlayerError initDrm(int appVersion, String session, String contentUrl, String device);
	
	public interface DrmListener {
		public void onDrmInited();
		public void onDrmInitFailed(PlayerError error);
	}
}
