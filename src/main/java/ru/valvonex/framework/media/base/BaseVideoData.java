/*
 * Holds the fixed inputs for playing one piece of content: the request context, the content info,
 * a trailer id, related videos to offer, and media format classes to leave out.
 */
package ru.valvonex.framework.media.base;

import ru.valvonex.framework.model.value.MediaFormat;
import ru.valvonex.framework.model.value.RpcContext;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.Video;

public abstract class BaseVideoData {
    public final RpcContext RpcContext;

    public final ShortContentInfo ContentInfo;
	public final int TrailerId;

    public final Video[] WatchElseVideos;
    public final Class <? extends MediaFormat>[] ExcludedMediaTypes;

	protected BaseVideoData(RpcContext rpcContext, ShortContentInfo contentInfo, int trailerId,
            Video[] watchElseVideos, Class <? extends MediaFormat> [] excludedMediaTypes) {
		this.RpcContext = rpcContext;

        this.ContentInfo = contentInfo;
		this.TrailerId = trailerId;
		this.WatchElseVideos = watchElseVideos;
        this.ExcludedMediaTypes = excludedMediaTypes;
	}

	public boolean isTrailer() {
		// Any positive id marks a trailer, and zero or a negative id means main content.
		return TrailerId > 0;
	}
}
