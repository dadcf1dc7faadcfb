/*
 * Decides which media formats may get a playback adapter and hands the real lookup and creation to
 * subclasses. Both hasAdapter and getAdapter first run filterUhd, which turns a UHD format away
 * when the subclass disables UHD, when the device's largest decodable H.264 frame is smaller than
 * the format's frame, or when that decoder query fails. getAdapter also resolves the format from
 * the URL's content format name before filtering.
 */
package ru.valvonex.framework.media.base;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.exoplayer.MediaCodecUtil;

import ru.valvonex.framework.media.drm.DrmInitializer;
import ru.valvonex.framework.media.drm.UrlBinder;
import ru.valvonex.framework.model.value.MediaFormat;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.VideoUrl;
import ru.valvonex.framework.utils.L;

/**
 * Фабрика для создания {@link MediaAdapter}.
 */
public abstract class BaseMediaAdapterFactory implements MediaAdapterFactory {

    /**
     * Returns true when the format must be dropped. A non-UHD format always returns false.
     */
    private boolean filterUhd(final MediaFormat format) {
        boolean ret = false;
        if (format.isUhd()) {
            if (!isUhdEnabled()) {
                ret = true;
            } else {
                try {
                    // For example, if the decoder reports a maximum of 2,000,000 and the format's
                    // frame size is 8,000,000, the UHD format is filtered out.
                    if (MediaCodecUtil.maxH264DecodableFrameSize() < format.Quality.getFrameSize()) {
                        // если не поддерживается декодирование заданной ширины и высоты uhd
                        ret = true;
                    }
                } catch (MediaCodecUtil.DecoderQueryException e) {
                    // A failed decoder query counts as unsupported, so the UHD format is rejected.
                    L.e(e);
                    ret = true;
                }
            }
        }
        return ret;
    }

    @Override
    public boolean hasAdapter(final MediaFormat format) {
        // The UHD filter runs first, so hasAdapterInner is never asked about a UHD format that is
        // disabled or cannot be decoded.
        return !filterUhd(format) && hasAdapterInner(format) ;
    }

    @Override
    public final MediaAdapter getAdapter(final Context context, final VersionInfo versionInfo, final VideoUrl videoUrl,
            final boolean checkVideoStreams, final boolean checkAudioStreams, final UrlBinder urlBinder, DrmInitializer drmInitializer) {
        MediaAdapter ret = null;
        // A null URL or an empty format name returns null without resolving the format or calling
        // the subclass.
        if (videoUrl != null && !TextUtils.isEmpty(videoUrl.contentFormat)) {
            final MediaFormat format = MediaFormat.fromName(videoUrl.contentFormat);
            if (!filterUhd(format)) {
                ret = getAdapterInner(context, versionInfo, format, videoUrl, checkVideoStreams, checkAudioStreams, urlBinder, drmInitializer);
            }
        }
        return ret;
    }

    protected abstract boolean isUhdEnabled();

    protected abstract MediaAdapter getAdapterInner(final Context context, final VersionInfo versionInfo, final MediaFormat format, final VideoUrl videoUrl,
            final boolean checkVideoStreams, final boolean checkAudioStreams, final UrlBinder urlBinder, DrmInitializer drmInitializer);

    protected abstract boolean hasAdapterInner(final MediaFormat format);
}
