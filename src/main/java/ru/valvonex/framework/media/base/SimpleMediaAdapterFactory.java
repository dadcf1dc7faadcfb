/*
 * Picks a playback adapter for a media format. The has-check filters which formats count as
 * playable, and the get-step builds the adapter: Mp4 goes to a cast device when one is connected,
 * and Widevine goes to a local player only on devices that support it. UHD is reported as off.
 */
package ru.valvonex.framework.media.base;

import android.content.Context;

import com.zendevia.asyncmvp.core.Presenter;

import ru.valvonex.framework.media.drm.DrmInitializer;
import ru.valvonex.framework.media.drm.UrlBinder;
import ru.valvonex.framework.media.remoteplayer.RemoteDevice;
import ru.valvonex.framework.media.remoteplayer.RemoteDeviceController;
import ru.valvonex.framework.media.remoteplayer.RemotePlayerAdapter;
import ru.valvonex.framework.model.value.BaseWidevine;
import ru.valvonex.framework.model.value.HlsVcas;
import ru.valvonex.framework.model.value.MediaFormat;
import ru.valvonex.framework.model.value.Mp4;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.VideoUrl;
import ru.valvonex.framework.utils.WidevineUtils;

public class SimpleMediaAdapterFactory extends BaseMediaAdapterFactory {
	/**
	 * The constructor is package-private, so only classes in this package can create the factory.
	 */
	SimpleMediaAdapterFactory() {

	}

    @Override
    protected boolean isUhdEnabled() {
        return false;
    }

    @Override
    protected boolean hasAdapterInner(MediaFormat format) {
        return format instanceof HlsVcas ||
				format instanceof Mp4 ||
				(format instanceof BaseWidevine && WidevineUtils.isSupported(Presenter.getInst().getApplicationContext()));
    }

	@Override
    protected MediaAdapter getAdapterInner(Context context, VersionInfo versionInfo, MediaFormat format, VideoUrl videoUrl,
										   boolean checkVideoStreams, boolean checkAudioStreams,
										   UrlBinder urlBinder, DrmInitializer drmInitializer) {
		// HlsVcas passes the has-check but gets no adapter from this factory, so callers receive
		// null for it.
		if (format instanceof HlsVcas) return null;
		if (format instanceof Mp4) {
			return getMediaPlayerAdapter(context, urlBinder, drmInitializer);
		} else if (format instanceof BaseWidevine && WidevineUtils.isSupported(context.getApplicationContext())) {
			return new MediaPlayerAdapter(context, urlBinder, drmInitializer);
		}
		return null;
	}

	private MediaAdapter getMediaPlayerAdapter(final Context context, final UrlBinder urlBinder, final DrmInitializer drmInitializer) {
		// The connected device is read on every call, so an adapter made before a device connects
		// or disconnects keeps the target it was made with.
		final RemoteDevice connectedDevice = RemoteDeviceController.INSTANCE.getConnectedDevice();
		if(connectedDevice != null) {
			return new RemotePlayerAdapter(context, connectedDevice);
		} else {
			return new MediaPlayerAdapter(context, urlBinder, drmInitializer);
		}
	}
}
