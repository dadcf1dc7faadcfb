/*
 * Declares the controller operations applied to a MediaPlayerProxy. init takes the content,
 * quality, version, file server address, media file, video URL and an optional advertisements URL;
 * start, pause, seekTo and stop follow. Every method receives the proxy it acts on, and start has
 * an overload that takes a duration limit.
 */
package ru.valvonex.framework.media.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.valvonex.framework.model.value.MediaFile;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.VideoUrl;

public interface MediaPlayerController {

    public void init(@NonNull MediaPlayerProxy proxy, final int contentId, final int qualityKey, @NonNull VersionInfo versionInfo,
                     final String fileServerHost, final int fileServerPort, @NonNull MediaFile file, @NonNull VideoUrl videoUrl,
                     @Nullable String advertisementsUrl);

    public void start(@NonNull MediaPlayerProxy proxy);

    public void start(@NonNull MediaPlayerProxy proxy, final int durationLimit);

    public void pause(@NonNull MediaPlayerProxy proxy);

    public void seekTo(@NonNull MediaPlayerProxy proxy, final int position);

    public void stop(@NonNull MediaPlayerProxy proxy);
}
