/*
 * Log-level constants, with a clamp that keeps any level within the MIN..MAX range.
 */
package ru.valvonex.framework.utils;

public class NexPlayerUtils {
    public static final int NEXPLAYER_LOG_LEVEL_NONE = -1;
    public static final int NEXPLAYER_LOG_LEVEL_DEFAULT = 0;
    public static final int NEXPLAYER_LOG_LEVEL_MEDIUM = 2;
    public static final int NEXPLAYER_LOG_LEVEL_FULL = 4;
    public static final int NEXPLAYER_LOG_LEVEL_MIN = -1;
    public static final int NEXPLAYER_LOG_LEVEL_MAX = 4;

    public static int filterLogLevel(final int logLevel) {
        // For example, -5 becomes -1, 7 becomes 4, and 2 passes through unchanged.
        return logLevel < NEXPLAYER_LOG_LEVEL_MIN ? NEXPLAYER_LOG_LEVEL_MIN
                : (logLevel > NEXPLAYER_LOG_LEVEL_MAX ? NEXPLAYER_LOG_LEVEL_MAX : logLevel);
    }
}
