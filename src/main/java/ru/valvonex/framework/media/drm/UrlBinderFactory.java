/*
 * Chooses a UrlBinder from the content format named in a VideoUrl. A name that matches no format
 * gets a binder that always fails with TYPE_UNKNOWN. HlsVcas gets a new HlsVcasUrlBinder, and
 * every other format gets a shared binder that succeeds at once.
 */
package ru.valvonex.framework.media.drm;

import android.content.Context;

import junit.framework.Assert;

import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.model.value.ContentFormat;
import ru.valvonex.framework.model.value.HlsVcas;
import ru.valvonex.framework.model.value.VideoUrl;

public class UrlBinderFactory {
	private final static UrlBinder SUCCESS_BINDER = new UrlBinder() {
		@Override
		public PlayerError bindUrl(int appVersion, String url, String deviceId, int gmtOffset, String session) {
			return null;
		}
	};

	private final static UrlBinder FAIL_BINDER = new UrlBinder() {
		@Override
		public PlayerError bindUrl(int appVersion, String url, String deviceId, int gmtOffset, String session) {
			// A fresh instance on each call, unlike the shared UrlBindError.UNKNOWN, though both
			// carry TYPE_UNKNOWN.
			return new UrlBindError(UrlBindError.TYPE_UNKNOWN);
		}
	};

	public static UrlBinder getBinderByType(Context context, int contentId, VideoUrl urlHolder) {
		Assert.assertNotNull("UrlBinderFactory.getBinderByType()", urlHolder);
		ContentFormat proto = ContentFormat.fromName(urlHolder.contentFormat);
		return (proto == null) ? FAIL_BINDER : getBinderByType(context, proto);
	}

	private static UrlBinder getBinderByType(Context context, ContentFormat contentFormat) {
		if (contentFormat instanceof HlsVcas) {
			return new HlsVcasUrlBinder();
		}
		return SUCCESS_BINDER;
	}
}
