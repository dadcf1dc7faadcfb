/*
 * Picks a DrmInitializer from the content format named in a VideoUrl. A name that matches no
 * format gets an initializer that always reports not supported. HlsVcas gets null, BaseWidevine
 * gets a new WidevineDrmInitializer, and every other format gets a shared initializer that reports
 * success at once.
 */
package ru.valvonex.framework.media.drm;

import android.content.Context;

import junit.framework.Assert;

import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.model.value.BaseWidevine;
import ru.valvonex.framework.model.value.ContentFormat;
import ru.valvonex.framework.model.value.HlsVcas;
import ru.valvonex.framework.model.value.VideoUrl;

public class DrmInitializerFactory {
	private final static DrmInitializer SUCCESS_INITIALIZER = new DrmInitializer() {
		@Override
		public PlayerError initDrm(int appVersion, String userSessionKey, String contentUrl, String deviceId) {
			return null;
		}
	};

	private final static DrmInitializer FAIL_INITIALIZER = new DrmInitializer() {
		@Override
		public PlayerError initDrm(int appVersion, String userSessionKey, String contentUrl, String deviceId) {
			return new CommonDrmError(CommonDrmError.TYPE_NOT_SUPPORTED);
		}
	};
	
	public static DrmInitializer getInitializerByType(Context context, int appVersion, int contentId, VideoUrl urlHolder) {
		Assert.assertNotNull(urlHolder);
		ContentFormat proto = ContentFormat.fromName(urlHolder.contentFormat);
		// fromName returning null means the name matched no format, and that case never reaches
		// the private overload.
		return (proto == null) ? FAIL_INITIALIZER : getInitializerByType(context, appVersion, contentId, proto);
	}

	private static DrmInitializer getInitializerByType(Context context, int appVersion, int contentId, ContentFormat contentFormat) {
		// HlsVcas is checked first and yields no initializer object at all, so callers receive
		// null for it.
		if (contentFormat instanceof HlsVcas) {
			return null;
		}
		if (contentFormat instanceof BaseWidevine) {
			return new WidevineDrmInitializer(context, appVersion, contentId);
		}
		return SUCCESS_INITIALIZER;
	}
}
