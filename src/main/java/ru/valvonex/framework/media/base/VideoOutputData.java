/*
 * Carries the result of loading a video. The base class holds the shared data, and this class adds
 * version info and the full video details, both fixed at construction.
 */
package ru.valvonex.framework.media.base;

import ru.valvonex.framework.model.value.MediaFormat;
import ru.valvonex.framework.model.value.RpcContext;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.model.value.VideoFull;

public class VideoOutputData extends BaseVideoData {
	/**
	 * The field shares its type's name, so inside this class a bare VersionInfo in an expression
	 * means the field, and static members of the type need the qualified name.
	 */
	public final VersionInfo VersionInfo;
	public final VideoFull VideoFull;

	public VideoOutputData(final RpcContext context, final VersionInfo versionInfo, final ShortContentInfo contentInfo, final int trailerId,
	                       final VideoFull videoFull, final Video[] watchElseVideos, final Class<? extends MediaFormat>[] excludedMediaTypes) {
		super(context, contentInfo, trailerId, watchElseVideos, excludedMediaTypes);
		VersionInfo = versionInfo;
		VideoFull = videoFull;
	}
}
