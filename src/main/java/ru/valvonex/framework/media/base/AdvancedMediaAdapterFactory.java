/*
 * Picks the media adapter for a format, using ExoPlayer where it is allowed and the SDK is high
 * enough, and otherwise falling back to the wrapped base factory. For UHD content ExoPlayer is
 * used only when UHD is enabled. For other content a per-format preferred player decides, with the
 * global ExoPlayer flag used when no preference is set. ExoPlayer needs SDK 16 for MP4, HLS,
 * HLS-AES and HEVC DASH, and SDK 18 for Widevine and PlayReady DASH. Any adapter obtained is
 * wrapped by the provider registered for the format's class.
 */
package ru.valvonex.framework.media.base;

import android.content.Context;
import android.os.Build;

import java.util.Map;

import junit.framework.Assert;

import ru.valvonex.framework.media.drm.DrmInitializer;
import ru.valvonex.framework.media.drm.UrlBinder;
import ru.valvonex.framework.media.exoplayer.ExoPlayerAdapter;
import ru.valvonex.framework.media.remoteplayer.RemotePlayerAdapter;
import ru.valvonex.framework.model.value.DashHevc;
import ru.valvonex.framework.model.value.DashPlayready;
import ru.valvonex.framework.model.value.DashWidevine;
import ru.valvonex.framework.model.value.Hls;
import ru.valvonex.framework.model.value.HlsAes;
import ru.valvonex.framework.model.value.MediaFormat;
import ru.valvonex.framework.model.value.Mp4;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.VideoUrl;

public class AdvancedMediaAdapterFactory extends BaseMediaAdapterFactory {
	private final BaseMediaAdapterFactory mBaseFactory;
	private final boolean mIsUhdEnabled;
	private final boolean mIsExoPlayerEnabled;
	/**
	 * Keyed by the exact runtime class, since lookups use `getClass()`, so a subclass needs its
	 * own entry.
	 */
	private final Map<Class<? extends MediaFormat>, PreferredPlayerProvider> mPreferredPlayerProviders;

	AdvancedMediaAdapterFactory(boolean isUhdEnabled, boolean isExoPlayerEnabled,
			Map<Class<? extends MediaFormat>, PreferredPlayerProvider> preferredPlayerProviders,
			BaseMediaAdapterFactory baseFactory) {
		Assert.assertNotNull(preferredPlayerProviders);
		Assert.assertNotNull(baseFactory);
		mIsUhdEnabled = isUhdEnabled;
		mIsExoPlayerEnabled = isExoPlayerEnabled;
		mPreferredPlayerProviders = preferredPlayerProviders;
		mBaseFactory = baseFactory;
	}

	private PreferredPlayer getPreferredPlayer(MediaFormat format) {
		Assert.assertNotNull(format);
		final PreferredPlayerProvider provider = mPreferredPlayerProviders.get(format.getClass());
		return (provider != null) ? provider.getPreferredPlayer() : null;
	}

	private boolean isExoPlayerPreferredAndEnabled(MediaFormat format) {
		final PreferredPlayer player = getPreferredPlayer(format);
		if (player != null) {
			// Any other enum value, like a missing provider or preference, falls back to the
			// global ExoPlayer flag.
			switch (player) {
				case STANDARD_PLAYER:
					return false;
				case EXO_PLAYER:
					return true;
			}
		}
		return mIsExoPlayerEnabled;
	}

	private boolean useExoPlayer(MediaFormat format) {
		final boolean isContentUhd = format.isUhd();
		// UHD content ignores the preferred player entirely, e.g. a UHD format with
		// `STANDARD_PLAYER` preferred still uses ExoPlayer when UHD is enabled.
		return (!isContentUhd && isExoPlayerPreferredAndEnabled(format)) || (isContentUhd && mIsUhdEnabled);
	}

	@Override
	protected boolean isUhdEnabled() {
		return mIsUhdEnabled;
	}

	@Override
	protected boolean hasAdapterInner(MediaFormat format) {
		boolean hasAdapter = false;
		if (useExoPlayer(format)) {
			if (format instanceof Mp4 || format instanceof Hls || format instanceof HlsAes ||
					format instanceof DashHevc) {
				hasAdapter = Build.VERSION.SDK_INT >= 16;
			} else if (format instanceof DashWidevine || format instanceof DashPlayready) {
				hasAdapter = Build.VERSION.SDK_INT >= 18;
			}
		}
		// The base factory is consulted as well, so a format counts as playable if either path can
		// handle it.
		return (hasAdapter || mBaseFactory.hasAdapterInner(format));
	}

	@Override
	protected MediaAdapter getAdapterInner(Context context, VersionInfo info, MediaFormat format, VideoUrl videoUrl, boolean video, boolean audio, UrlBinder urlBinder, DrmInitializer drmInitializer) {
		MediaAdapter adapter = null;
		// For MP4 the base factory is asked first, and a remote player adapter it returns takes
		// precedence over ExoPlayer.
		if (format instanceof Mp4) {
			adapter = mBaseFactory.getAdapterInner(context, info, format, videoUrl, video, audio, urlBinder, drmInitializer);
			if (adapter instanceof RemotePlayerAdapter) {
				return adapter;
			}
		}
		// Any other adapter from that first call is discarded so the ExoPlayer decision below
		// runs.
		adapter = null;

		if (useExoPlayer(format)) {
			if (format instanceof Mp4 || format instanceof Hls || format instanceof HlsAes ||
					format instanceof DashHevc) {
				if (Build.VERSION.SDK_INT >= 16) {
					adapter = new ExoPlayerAdapter(context, video, audio);
				}
			} else if (format instanceof DashWidevine || format instanceof DashPlayready) {
				if (Build.VERSION.SDK_INT >= 18) {
					adapter = new ExoPlayerAdapter(context, video, audio);
				}
			}
		}
		// Falls back to the base factory when ExoPlayer is not chosen or the SDK is too old.
		if (adapter == null) {
			adapter = mBaseFactory.getAdapterInner(context, info, format, videoUrl, video, audio, urlBinder, drmInitializer);
		}
		if (adapter != null) {
			final PreferredPlayerProvider provider = mPreferredPlayerProviders.get(format.getClass());
			if (provider != null) {
				// The wrapped adapter replaces the original, and only when a provider is
				// registered for this exact class.
				adapter = provider.wrapMediaAdapter(adapter);
			}
		}
		return adapter;
	}
}
