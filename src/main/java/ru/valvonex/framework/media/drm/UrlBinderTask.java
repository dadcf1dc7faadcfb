/*
 * Runs a UrlBinder on a background thread and reports to a BindListener when it completes. The
 * static bindUrl checks its arguments and rejects an empty session. It then computes the device's
 * current offset from GMT in whole hours and passes it to the binder. Any exception becomes the
 * shared UrlBindError.UNKNOWN.
 */
package ru.valvonex.framework.media.drm;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.Date;
import java.util.TimeZone;

import junit.framework.Assert;

import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.utils.L;

public class UrlBinderTask extends AsyncTask<Void, Void, PlayerError> {
	private final String mUrl;
    private final String mSession;
	private final int mAppVersion;
	private final String mDeviceId;
	private final UrlBinder mBinder;
	private final UrlBinder.BindListener mListener;
	
	public UrlBinderTask(int appVersion, String session, String url, String deviceId, UrlBinder binder, UrlBinder.BindListener listener) {
		mAppVersion = appVersion;
		mUrl = url;
        mSession = session;
		mDeviceId = deviceId;
		mBinder = binder;
		mListener = listener;
	}
	
	@Override
	protected PlayerError doInBackground(Void... params) {
		return bindUrl(mAppVersion, mSession, mUrl, mDeviceId, mBinder);
	}
	
	@Override
	protected void onPostExecute(PlayerError result) {
		// A null listener is allowed and simply drops the result.
		if (mListener != null) {
			if (result == null) {
				mListener.onUrlBound();
			} else {
				mListener.onUrlBindFailed(result);
			}
		}
	}
	
	public static PlayerError bindUrl(int appVersion, String session, String url, String deviceId, UrlBinder binder) {
		PlayerError result;
		Assert.assertFalse(TextUtils.isEmpty(url));
		Assert.assertNotNull(binder);
		if (TextUtils.isEmpty(session)) {
			result = UrlBindError.SESSION;
		} else {
			try {
                // The offset stays 0 when no default zone is available.
                int offset = 0;
                TimeZone tz = TimeZone.getDefault();
                if (tz != null) {
                    // The raw offset excludes daylight saving, so the DST amount is added when it
                    // is in effect right now.
                    offset = tz.getRawOffset();
                    if (tz.inDaylightTime(new Date())) {
                        offset += tz.getDSTSavings();
                    }
                    // Integer division truncates toward zero. A zone at +5:30 gives 19,800,000 /
                    // 3,600,000 = 5, and one at -3:30 gives -3.
                    offset /= (60 * 60 * 1000);
                }
				result = binder.bindUrl(appVersion, url, deviceId, offset, session);
				if (result == null) {
					L.dTag("Bind", "Url \"", url, "\" successfully bound");
				} else {
					L.dTag("Bind", "Url \"", url, "\" binding failed with error \"", result, "\"");
				}
			} catch (Exception e) {
				L.e(e);
				result = UrlBindError.UNKNOWN;
			}
		}
		return result;
	}
}
