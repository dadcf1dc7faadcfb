/*
 * Carries the request data for starting a video. The shared fields go to the base class, and this
 * class adds two flags that are set once at construction.
 */
package ru.valvonex.framework.media.base;

import ru.valvonex.framework.model.value.MediaFormat;
import ru.valvonex.framework.model.value.RpcContext;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.Video;

public class VideoInputData extends BaseVideoData {
    public final boolean NeedLoadRecommendation;
    public final boolean IsForCast;

    public VideoInputData(final RpcContext context, final ShortContentInfo contentInfo, final int trailerId, final Video[] watchElseVideos,
                          final Class<? extends MediaFormat>[] excludedMediaTypes,
                          final boolean needLoadRecommendation, final boolean isForCast) {
        // The base constructor receives the content, trailer, related videos and excluded formats
        // before the two flags are assigned.
        super(context, contentInfo, trailerId, watchElseVideos, excludedMediaTypes);
        NeedLoadRecommendation = needLoadRecommendation;
        IsForCast = isForCast;
    }
}
