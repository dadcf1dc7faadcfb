/*
 * Player errors for this player family, created only inside this package; the DRM variant adds the
 * DrmError interface but returns null for its log files.
 */
package ru.valvonex.framework.media.nexplayer;

import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.media.drm.DrmError;

public class NexPlayerError extends PlayerError {

	NexPlayerError(ErrorType errorType) {
		super(errorType);
	}

	public static class NexPlayerDrmError extends NexPlayerError implements DrmError {

		NexPlayerDrmError(ErrorType errorType) {
			super(errorType);
		}

		@Override
		public String[] getLogFiles() {
			return null;
		}
	}
}
