/*
 * Collects playback statistics for one video and sends them as model messages through the
 * Presenter singleton, mostly as Bundles keyed by field names. The player calls tick with the
 * current position. tick fires the one-shot 25, 50 and 75 percent events and the watched event.
 * Once per new second it also calls onNewSecond, which uses needToSendContentTime to decide
 * whether to send a content-time report and watch history, and checks the CPA view action.
 * Buffering, start-loading, error, speed, pause and finish events are sent directly by their own
 * methods. Flags and second counters are shared state guarded by the instance lock, so each
 * one-shot event goes out at most once per instance.
 */
package ru.valvonex.framework.media.base;

import android.os.Bundle;

import com.zendevia.asyncmvp.core.Presenter;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONObject;

import ru.valvonex.framework.media.IVideoStatistics;
import ru.valvonex.framework.model.AdvProblemContext;
import ru.valvonex.framework.model.IAdvDatabase;
import ru.valvonex.framework.model.StatisticsLayer;
import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.cpa.Action;
import ru.valvonex.framework.model.cpa.CpaData;
import ru.valvonex.framework.model.cpa.CpaHelper;
import ru.valvonex.framework.model.value.BaseValue;
import ru.valvonex.framework.model.value.RpcContext;
import ru.valvonex.framework.model.value.Value;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.model.value.VideoFull;
import ru.valvonex.framework.model.value.WatchHistory;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.TnsHelper;

public class VideoStatistics extends BaseValue implements IVideoStatistics {
    /**
     * Exclusive upper bound for the random number handed to TnsHelper.startVideo, so values fall
     * in 0 to 999,999,999.
     */
    private static final int RANDOM_BASE = 1000000000;
    private static final Random RANDOM_GEN = new SecureRandom();

    /**
     * Supplies the database whose lastAdv() is embedded in the watched event; only the second
     * constructor sets it, so it stays null with the no-argument constructor.
     */
    private IAdvDatabase.Factory mDatabaseFactory;

    /**
     * One-shot flags: each sender tests and sets its flag inside a synchronized method, so the
     * event is sent at most once for this instance even though tick keeps crossing the same
     * threshold.
     */
    @Value
    public volatile boolean IsVideoWatchedSent = false;
    @Value
    public volatile boolean IsVideoStartSent = false;
    @Value
    public volatile boolean IsVideo25PercentSent = false;
    @Value
    public volatile boolean IsVideo50PercentSent = false;
    @Value
    public volatile boolean IsVideo75PercentSent = false;
    @Value
    public volatile boolean IsVideoFinishSent = false;
    @Value
    public volatile boolean IsCpaViewActionSent = false;

    /**
     * SecCount counts distinct playback seconds seen by tick; LastSec holds the last position, so
     * repeated ticks at the same second are counted once.
     */
    @Value
    public volatile int SecCount = 0;
    @Value
    public volatile int LastSec = 0;

    public VideoStatistics() {
        super();
    }

    public VideoStatistics(IAdvDatabase.Factory databaseFactory) {
        super();
        mDatabaseFactory = databaseFactory;
    }

    @Override
    public synchronized void tick(RpcContext video, VideoFull video_full, Video mVideo, boolean isOffline, int currentTime, int downloadProgressInSec, int durationInSec) {
        if (currentTime != 0 && durationInSec > 0) {
            int percentCur = (int) (((float) currentTime / (float) durationInSec) * 100f);
            if (percentCur >= 25) sendVideo25Percent(video_full);
            if (percentCur >= 50) sendVideo50Percent(video_full);
            if (percentCur >= 75) sendVideo75Percent(video_full);

            // percent_to_mark from the full video decides when the watched event is sent;
            // isOffline is passed through as the location flag.
            if (percentCur >= video_full.percent_to_mark)
                sendVideoWatched(video, mVideo.id, isOffline);
            // Only a change of position counts as a new second, so a backward seek also counts as
            // one.
            if (LastSec != currentTime) {
                LastSec = currentTime;
                ++SecCount;
                onNewSecond(video, mVideo, downloadProgressInSec, durationInSec, currentTime, video_full.credits_begin_time);
            }
        }
    }

    public void onVideoCompletion() {

    }

    /**
     * The content-time report, the watch history sent as message 6203 and the sendAdditionalData
     * hook go out together, only on seconds picked by needToSendContentTime. The CPA check runs on
     * every new second.
     */
    private void onNewSecond(RpcContext videoData, Video mVideo, int downloadProgressInSec, int durationInSec, int currentTime, int creditsBeginTime) {
        if (needToSendContentTime(currentTime, durationInSec, creditsBeginTime)) {
            sendContentTime(videoData, downloadProgressInSec, currentTime);
            final WatchHistory history = prepareWatchHistory(videoData, mVideo, downloadProgressInSec, durationInSec, currentTime);
            L.d("history id:", history.id);
            L.d("history seconds:", history.watch_duration);
            L.d("history current seconds:", history.watch_time);
            L.d("history duration:", history.duration);
            Presenter.getInst().sendModelMessage(6203, history);
            sendAdditionalData(videoData, downloadProgressInSec, durationInSec, currentTime, creditsBeginTime);
        }
        sendCpaViewAction(mVideo, downloadProgressInSec);
    }

    /**
     * Thins out content-time reports by seconds from start. With base 600, it reports every second
     * for 0-5, then 6, 9, 12 and 15, then every fifth second up to 60, then every minute up to
     * 540, then every fifth second from 545 to 595. It reports nothing at or after base and
     * nothing for negative positions.
     */
    protected boolean needToSendContentTime(int fromStart, int durationInSec, int creditsBeginTime) {
        // the credits start, when known, is used as the end mark instead of the duration
        int base = creditsBeginTime != 0 ? creditsBeginTime : durationInSec;
        return (fromStart >= 0 && fromStart <= 5) ||
                (fromStart > 5 && fromStart <= 15 && fromStart % 3 == 0) ||
                (fromStart > 15 && fromStart <= 60 && fromStart % 5 == 0) ||
                (fromStart > 60 && fromStart <= base - 60 && fromStart % 60 == 0) ||
                (fromStart > 60 && fromStart <= base - 60 && fromStart % 60 == 0) ||
                (fromStart > base - 60 && fromStart < base && fromStart % 5 == 0);
    }

    /**
     * Sends position and download progress as message 6133; both onNewSecond and sendVideoFinish
     * use it.
     */
    protected void sendContentTime(RpcContext videoData, int downloadProgressInSec, int currentTime) {
        Bundle messageBundle = new Bundle();
        messageBundle.putInt("app_version", videoData.getAppVersion());
        messageBundle.putString("site", videoData.getSubsite());
        messageBundle.putString("uid", videoData.uid);
        messageBundle.putString("iviuid", videoData.iviuid);
        messageBundle.putInt("contentid", videoData.contentid);
        messageBundle.putString("watchid", videoData.watchid);
        messageBundle.putInt("fromstart", currentTime);
        messageBundle.putInt("seconds", downloadProgressInSec);

        Presenter.getInst().sendModelMessage(6133,
                0,
                0,
                null,
                messageBundle
        );
    }

    /**
     * The flag is set once download progress reaches 60 s, whether or not the video has a free
     * option. So the CPA view action is decided once per instance and is sent only when hasFree()
     * is true.
     */
    private synchronized void sendCpaViewAction(Video mVideo, int downloadProgressInSec) {
        if (!IsCpaViewActionSent && downloadProgressInSec >= 60) {
            IsCpaViewActionSent = true;
            if (mVideo.hasFree()) {
                CpaHelper.sendData(new CpaData(Action.VIEW, mVideo.id));
            }
        }
    }

    /**
     * Empty hook called after the watch history on each reported second; subclasses may override
     * it to send extra data.
     */
    protected void sendAdditionalData(RpcContext videoData, int downloadProgressInSec, int durationInSec, int currentTime, int creditsBeginTime) {
    }

    /**
     * Builds the history entry from the content id, the current position, the duration divided by
     * 60 with integer division (5430 s gives 90) and the current wall-clock time in milliseconds;
     * subclasses may override it.
     */
    protected WatchHistory prepareWatchHistory(RpcContext videoData, Video mVideo, int downloadProgressInSec, int durationInSec, int currentTime) {
        return new WatchHistory(videoData.contentid,
                currentTime,
                durationInSec / 60,
                Calendar.getInstance().getTimeInMillis());
    }

    @Override
    public synchronized void sendBufferedEvent(RpcContext videoData, String contentFormat, int durationTillBufferingMs, int bufferingDurationMs, int downloadPercent) {
        if (videoData == null) return;
        L.d(1, "currentTime: " + durationTillBufferingMs + " durationInSec: " + bufferingDurationMs + " " +
                "seconds: " + downloadPercent + " contentFormat: " + contentFormat);
        sendBufferingInternal(6135, videoData, contentFormat, durationTillBufferingMs, bufferingDurationMs, downloadPercent);
    }

    @Override
    public void sendSeekBufferingTime(RpcContext videoData, String contentFormat, int currentTime, int durationInSec, int progress) {
        if (videoData == null) return;
        L.d(1, "currentTime: " + currentTime + " durationInSec: " + durationInSec + " " +
                "seconds: " + progress + " contentFormat: " + contentFormat);
        sendBufferingInternal(6139, videoData, contentFormat, currentTime, durationInSec, progress);
    }

    @Override
    public void sendBufferingStartEvent(RpcContext videoData, String contentFormat, int currentTime, int progress) {
        if (videoData == null) return;
        L.d(1, "currentTime: " + currentTime + " " +
                "seconds: " + progress + " contentFormat: " + contentFormat);
        // Buffering start has no duration yet, so 0 fills that field.
        sendBufferingInternal(6140, videoData, contentFormat, currentTime, 0, progress);
    }

    /**
     * Builds the common buffering bundle for message ids 6135, 6139 and 6140. The caller's three
     * numbers go into fromstart, duration and seconds, in that order.
     */
    private void sendBufferingInternal(int messageEvent,
                                       RpcContext videoData,
                                       String contentFormat,
                                       int durationTillBufferingMs,
                                       int bufferingDurationMs,
                                       int downloadPercent) {
        Bundle messageBundle = new Bundle();
        final String deviceName = videoData.device;
        messageBundle.putString("device", deviceName);
        messageBundle.putInt("app_version", videoData.getAppVersion());
        messageBundle.putString("site", videoData.getSubsite());
        messageBundle.putString("uid", videoData.uid);
        messageBundle.putString("iviuid", videoData.iviuid);
        messageBundle.putInt("contentid", videoData.contentid);
        messageBundle.putString("content_format", contentFormat);
        messageBundle.putString("watchid", videoData.watchid);
        messageBundle.putInt("fromstart", durationTillBufferingMs);
        messageBundle.putInt("duration", bufferingDurationMs);
        messageBundle.putInt("seconds", downloadPercent);
        Presenter.getInst().sendModelMessage(messageEvent,
                0,
                0,
                null,
                messageBundle
        );
    }

    @Override
    public synchronized void sendStartLoadingTime(RpcContext videoData, String contentFormat, int timeBeforeStartingToPlaySec, int durationInSec, int downloadProgressInSec) {
        if (videoData != null) {
            L.d(1, "duration: " + durationInSec + " contentFormat: " + contentFormat);
            Bundle messageBundle = new Bundle();
            final String deviceName = videoData.device;
            messageBundle.putString("device", deviceName);
            messageBundle.putInt("app_version", videoData.getAppVersion());
            messageBundle.putString("site", videoData.getSubsite());
            messageBundle.putString("uid", videoData.uid);
            messageBundle.putString("iviuid", videoData.iviuid);
            messageBundle.putInt("contentid", videoData.contentid);
            messageBundle.putString("content_format", contentFormat);
            messageBundle.putString("watchid", videoData.watchid);
            messageBundle.putInt("fromstart", timeBeforeStartingToPlaySec);
            messageBundle.putInt("seconds", downloadProgressInSec);
            messageBundle.putInt("duration", durationInSec);
            Presenter.getInst().sendModelMessage(6138,
                    0,
                    0,
                    null,
                    messageBundle
            );
        }
    }

    @Override
    public synchronized void sendVideoWatched(RpcContext video, int trackId, boolean isLocaltionAlreadySet) {
        if (!IsVideoWatchedSent) {
            IsVideoWatchedSent = true;
            TnsHelper.startVideo(RANDOM_GEN.nextInt(RANDOM_BASE));
            JSONObject jsonVideo;
            try {
                jsonVideo = video.toJson(isLocaltionAlreadySet, mDatabaseFactory.create().lastAdv());
            } catch (Exception e) {
                L.e(e);
                return;
            }
            Presenter.getInst().sendModelMessage(6117,
                    new StatisticsLayer.ContentStatisticsBlock(video, jsonVideo, trackId, isLocaltionAlreadySet));
        }
    }

    /**
     * One-shot start event carrying the full video's tns_id.
     */
    private synchronized void sendVideoStart(VideoFull mVideo) {
        if (!IsVideoStartSent) {
            IsVideoStartSent = true;
            Presenter.getInst().sendModelMessage(6118, mVideo.tns_id);
        }
    }

    /**
     * The percent milestones follow the same one-shot pattern with ids 6119, 6120 and 6121; tick
     * calls them.
     */
    private synchronized void sendVideo25Percent(VideoFull mVideo) {
        if (!IsVideo25PercentSent) {
            IsVideo25PercentSent = true;
            Presenter.getInst().sendModelMessage(6119, mVideo.tns_id);
        }
    }

    private synchronized void sendVideo50Percent(VideoFull mVideo) {
        if (!IsVideo50PercentSent) {
            IsVideo50PercentSent = true;
            Presenter.getInst().sendModelMessage(6120, mVideo.tns_id);
        }
    }

    private synchronized void sendVideo75Percent(VideoFull mVideo) {
        if (!IsVideo75PercentSent) {
            IsVideo75PercentSent = true;
            Presenter.getInst().sendModelMessage(6121, mVideo.tns_id);
        }
    }

    @Override
    public synchronized void sendVideoFinish(RpcContext videoData, VideoFull mVideo, int fromStart, int durationInSec) {
        if (!IsVideoFinishSent) {
            IsVideoFinishSent = true;
            sendContentTime(videoData, durationInSec, fromStart);
            Presenter.getInst().sendModelMessage(6122, mVideo.tns_id);
        }
    }

    @Override
    public void sendVideoPause(VideoFull mVideo) {
        Presenter.getInst().sendModelMessage(6123, mVideo.tns_id);
    }

    @Override
    public void sendVideoLinkNotValid(VideoFull mVideo) {
        Presenter.getInst().sendModelMessage(6124, mVideo.tns_id);
    }

    @Override
    public void sendError(RpcContext videoData, Video mVideo, String videoUrl, boolean isAds, String errorParamString, int advErrorId) {
        // Ad errors get a suffix, so "timeout" becomes "timeout_trailer".
        String errorType = isAds ? errorParamString + "_trailer" : errorParamString;
        sendError(videoData, mVideo, videoUrl, errorType, advErrorId);
    }

    @Override
    public void sendError(RpcContext videoData, Video mVideo, String videoUrl, String errorType, int advErrorId) {
        Bundle messageBundle = new Bundle();
        messageBundle.putInt("app_version", videoData.getAppVersion());
        messageBundle.putInt("contentid", mVideo.id);
        messageBundle.putString("content_url", videoUrl);
        messageBundle.putString("error_type", errorType);
        messageBundle.putString("iviuid", String.valueOf(UserController.getInstance().getCurrentUserId()));
        messageBundle.putInt("adv_error_id", advErrorId);

        Presenter.getInst().sendModelMessage(6137,
                0,
                0,
                null,
                messageBundle
        );
    }

    @Override
    public void sendAdvError(AdvProblemContext context) {
        // Forwards the ad problem context unchanged as message 6141.
        Presenter.getInst().sendModelMessage(6141, context);
    }

    @Override
    public void sendKbs(RpcContext videoData, int kbps) {
        Bundle messageBundle = new Bundle();
        messageBundle.putString("iviuid", videoData.iviuid);
        messageBundle.putString("watchid", videoData.watchid);
        messageBundle.putInt("speed", kbps);
        Presenter.getInst().sendModelMessage(6136,
                0,
                0,
                null,
                messageBundle
        );
    }
}
