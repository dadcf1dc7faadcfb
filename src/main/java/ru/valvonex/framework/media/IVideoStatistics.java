/*
 * Declares the sink that playback code reports statistics to: measured bitrate, periodic progress
 * ticks, finish and watched events, seek and startup buffering times, buffering events, playback
 * and ad errors, pauses and invalid links.
 */
package ru.valvonex.framework.media;

import ru.valvonex.framework.model.AdvProblemContext;
import ru.valvonex.framework.model.value.RpcContext;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.model.value.VideoFull;

public interface IVideoStatistics {
    /**
     * Takes a measured rate given in bits per second.
     */
    void sendKbs(RpcContext context, int bps);

    void tick(RpcContext loggerContext, VideoFull videoFull, Video video, boolean preMute, int curTimeSeconds, int linkExpiresSeconds, int bytesloadedTotal);

    void sendVideoFinish(RpcContext loggerContext, VideoFull videoFull, int curTimeSeconds, int bytesLoadedTotal);

    /**
     * Note the mixed units in these calls: positions are in seconds, while buffering and waiting
     * durations are in milliseconds.
     */
    void sendSeekBufferingTime(RpcContext loggerContext, String mediaUrl, int seekTimeSeconds, int bufferingTimeMsec, int bytesloadedTotal);

    void sendStartLoadingTime(RpcContext logContext, String mediaUrl, int startupTimeSeconds, int waitingTimeMsec, int bytesloadedTotal);

    void sendBufferedEvent(RpcContext logContext, String mediaUrl, final int loadSpeedBps, final int timeoutSeconds, int bufferSize);

    void sendBufferingStartEvent(RpcContext loggerContext, String mediaUrl, int currentTime, int bufferSize);

    void sendVideoWatched(RpcContext loggerContext, int curTimeSeconds, boolean isFinished);

    /**
     * Older overload that also takes an ecasError flag; the overload below omits it.
     */
    @Deprecated
    void sendError(RpcContext loggerContext, Video video, String adapterTypeName, boolean ecasError, String errorMessage, int curTimeSeconds);

    void sendError(RpcContext loggerContext, Video video, String adapterTypeName, String errorMessage, int curTimeSeconds);

    void sendAdvError(AdvProblemContext advProblemContext);

    void sendVideoPause(VideoFull videoFull);

    void sendVideoLinkNotValid(VideoFull videoFull);
}
