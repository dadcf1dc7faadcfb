/*
 * Runs a DrmInitializer off the main thread and hands the outcome to a DrmListener. doInBackground
 * calls the static initDrm, which checks the session, invokes the initializer and turns any
 * exception into a CommonDrmError. onPostExecute then calls onDrmInited for a null result or
 * onDrmInitFailed otherwise. The static method can also be called directly for synchronous use.
 */
package ru.valvonex.framework.media.drm;

import android.os.AsyncTask;
import android.text.TextUtils;

import junit.framework.Assert;

import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.utils.L;

public class DrmInitializerTask extends AsyncTask<Void, Void, PlayerError> {
	private final String mUrl;
	private final int mAppVersion;
	private final String mSession;
	private final String mDeviceId;
	private final DrmInitializer mInitializer;
	private final DrmInitializer.DrmListener mListener;
	
	public DrmInitializerTask(int appVersion, String session, String url, String deviceId, DrmInitializer drmInitializer, DrmInitializer.DrmListener listener) {
		mAppVersion = appVersion;
		mUrl = url;
		mSession = session;
		mDeviceId = deviceId;
		mInitializer = drmInitializer;
		mListener = listener;
	}
	
	@Override
	protected PlayerError doInBackground(Void... params) {
		return initDrm(mAppVersion, mSession, mUrl, mDeviceId, mInitializer);
	}
	
	@Override
	protected void onPostExecute(PlayerError result) {
		// A null listener is allowed; the result is then simply dropped.
		if (mListener != null) {
			if (result == null) {
				mListener.onDrmInited();
			} else {
				mListener.onDrmInitFailed(result);
			}
		}
	}
	
	public static PlayerError initDrm(int appVersion, String session, String url, String deviceId, DrmInitializer initializer) {
		PlayerError result;
		// These assertions run outside the try, so a bad argument throws instead of becoming a
		// PlayerError.
		Assert.assertFalse(TextUtils.isEmpty(url));
		Assert.assertNotNull(initializer);
		// A null or empty session short-circuits to the shared SESSION error without calling the
		// initializer.
		if (TextUtils.isEmpty(session)) {
			result = CommonDrmError.SESSION;
		} else {
			try {
				result = initializer.initDrm(appVersion, session, url, deviceId);
				L.dTag("DRM", "DRM init for url \"", url, "\" ", (result == null ? "was successfull" : "failed with error \"" + result + "\""));
			} catch (Exception e) {
				L.e(e);
				// The exception's message becomes the error text, so it shows up in the error's
				// string form.
				result = new CommonDrmError(CommonDrmError.TYPE_EXCEPTION, e.getMessage());
			}
		}
		return result;
	}
}
