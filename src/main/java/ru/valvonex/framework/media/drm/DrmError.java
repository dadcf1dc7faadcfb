/*
 * Declares an error that can report log file paths; CommonDrmError returns null for them.
 */
package ru.valvonex.framework.media.drm;

public interface DrmError {
	public String[] getLogFiles();
}
