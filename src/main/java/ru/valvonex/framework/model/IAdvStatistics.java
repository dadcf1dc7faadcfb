/*
 * Contract for reporting ad playback statistics: start, skip, click, close, quartile and
 * five-second progress points, completion, and per-video summaries once the ads of a post-roll or
 * mid-roll are done. Most events take the Adv being reported, and several also take the ad block
 * type.
 */
package ru.valvonex.framework.model;

import ru.valvonex.framework.media.adv.AdvBlock;
import ru.valvonex.framework.model.value.Adv;
import ru.valvonex.framework.model.value.RpcContext;
import ru.valvonex.framework.model.value.VideoFull;

public interface IAdvStatistics {
    // прошло секунд
    void tick(final RpcContext rpcContext, final VideoFull mVideoFull,
              int passed, final AdvBlock.Type blockType, Adv adv, int duration);

    void sendAdvStart(final AdvBlock.Type blockType, Adv adv);

    void sendAdvSkip(final AdvBlock.Type blockType);

    void sendAdvClicked(int displayedDuration, final AdvBlock.Type blockType, Adv adv);

    void sendAdvClose(Adv adv);

    void sendAdriverPixel(Adv adv);

    void send25Percent(Adv adv);

    void send50Percent(Adv adv);

    void send75Percent(Adv adv);

    void send100Percent(AdvBlock.Type blockType, Adv adv);

    void sendFiveSecondPoint(Adv adv);

    void onVideoCompletion(final AdvBlock.Type blockType, Adv adv);

    void onVideoClose(Adv adv);

    /**
     * отправить статистику по просмотренной рекламе
     * когда все рекламы из ролика закончились
     */
    void sendPostrollWatched(VideoFull videoFull);

    void sendMidrollWatched(VideoFull videoFull);

    /**
     * Reports a watched ad for a video at a roll position, given the RPC context and the last Adv
     * shown.
     */
    void sendAdvWatched(RpcContext context, VideoFull video, int rollPos, Adv lastShowedAdv);
}
