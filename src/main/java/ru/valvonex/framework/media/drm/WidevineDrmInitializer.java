/*
 * Acquires playback rights for a content URL through the platform DrmManagerClient and turns its
 * asynchronous result into a blocking call. initDrm installs info and error listeners, then sends
 * the request built by acquireRights. It waits up to WAIT_TIME for the rights-installed event or
 * any error event. The callbacks pass their outcome to the waiting thread through a CountDownLatch
 * and two volatile fields, which are reset on every call. A finally block removes the listeners
 * again.
 */
package ru.valvonex.framework.media.drm;

import android.annotation.TargetApi;
import android.content.Context;
import android.drm.DrmErrorEvent;
import android.drm.DrmInfoEvent;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.util.Log;
import android.util.SparseArray;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.media.base.WidevineDrmError;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.WidevineUtils;

@TargetApi(11)
public class WidevineDrmInitializer implements DrmInitializer {
    /**
     * Logged in place of a name when an event type has no entry in the tables below.
     */
    private static final String EVENT_TYPE_UNKNOWN = "(UNKNOWN)";

    private final static String KEY_SERVER = "WVDRMServerKey";
    private final static String KEY_PORTAL = "WVPortalKey";
    private final static String KEY_ASSET_URI = "WVAssetURIKey";
    private final static String KEY_DEVICE_ID = "WVDeviceIDKey";
    private final static String KEY_USER_DATA = "WVCAUserDataKey";

    /**
     * Upper bound in milliseconds, 5 seconds, on waiting for an event after a successful request.
     */
    private final static long WAIT_TIME = 5000;

    /**
     * Maps type codes to names only to make the logs readable; SparseArray.get returns null for
     * codes that are not listed.
     */
    private final static SparseArray<String> INFO_EVENT_TYPE_NAMES;
    static {
        INFO_EVENT_TYPE_NAMES = new SparseArray<String>() {
            {
                put(DrmInfoEvent.TYPE_ACCOUNT_ALREADY_REGISTERED, "TYPE_ACCOUNT_ALREADY_REGISTERED");
                put(DrmInfoEvent.TYPE_ALREADY_REGISTERED_BY_ANOTHER_ACCOUNT, "TYPE_ALREADY_REGISTERED_BY_ANOTHER_ACCOUNT");
                put(DrmInfoEvent.TYPE_REMOVE_RIGHTS, "TYPE_REMOVE_RIGHTS");
                put(DrmInfoEvent.TYPE_RIGHTS_INSTALLED, "TYPE_RIGHTS_INSTALLED");
                put(DrmInfoEvent.TYPE_WAIT_FOR_RIGHTS, "TYPE_WAIT_FOR_RIGHTS");
            }
        };
    }

    private final static SparseArray<String> ERROR_EVENT_TYPE_NAMES;
    static {
        ERROR_EVENT_TYPE_NAMES = new SparseArray<String>() {
            {
                put(DrmErrorEvent.TYPE_ACQUIRE_DRM_INFO_FAILED, "TYPE_ACQUIRE_DRM_INFO_FAILED");
                put(DrmErrorEvent.TYPE_NO_INTERNET_CONNECTION, "TYPE_NO_INTERNET_CONNECTION");
                put(DrmErrorEvent.TYPE_NOT_SUPPORTED, "TYPE_NOT_SUPPORTED");
                put(DrmErrorEvent.TYPE_OUT_OF_MEMORY, "TYPE_OUT_OF_MEMORY");
                put(DrmErrorEvent.TYPE_PROCESS_DRM_INFO_FAILED, "TYPE_PROCESS_DRM_INFO_FAILED");
                put(DrmErrorEvent.TYPE_REMOVE_ALL_RIGHTS_FAILED, "TYPE_REMOVE_ALL_RIGHTS_FAILED");
                put(DrmErrorEvent.TYPE_RIGHTS_NOT_INSTALLED, "TYPE_RIGHTS_NOT_INSTALLED");
                put(DrmErrorEvent.TYPE_RIGHTS_RENEWAL_NOT_ALLOWED, "TYPE_RIGHTS_RENEWAL_NOT_ALLOWED");
            }
        };
    }

    /**
     * Written by listener callbacks and read by the waiting thread, hence volatile.
     */
    private volatile boolean mIsSuccessful;
    /**
     * 0 stands for no error event seen during the current call.
     */
    private volatile int mErrorType;

	private final Context mContext;
	private final int mAppVersion;
	private final int mContentId;
	
	public WidevineDrmInitializer(Context context, int appVersion, int contentId) {
		mContext = context;
		mAppVersion = appVersion;
		mContentId = contentId;
	}
	
	@Override
	public PlayerError initDrm(int appVersion, String userSessionKey, String contentUrl, String deviceId) {
		L.dTag("WVM", "Initing drm for ", contentUrl);
		final int status;
        PlayerError result;
		DrmManagerClient manager = WidevineUtils.getDrmManagerClient(mContext);
		// A missing client, or one that reports no support, skips all listener setup and returns
		// the shared NOT_SUPPORTED error.
		if ((manager == null) || !WidevineUtils.isSupported(manager)) {
			result = CommonDrmError.NOT_SUPPORTED;
		} else {
            mIsSuccessful = false;
            mErrorType = 0;
            // A count of one: the first rights-installed or error event releases the waiter, and
            // later countDown calls have no effect.
            final CountDownLatch latch = new CountDownLatch(1);

            // The listeners are set before the request, so an event fired right after
            // acquireRights is not missed.
            manager.setOnInfoListener(new DrmManagerClient.OnInfoListener() {
                @Override
                public void onInfo(DrmManagerClient client, DrmInfoEvent event) {
                    final int type = event.getType();
                    String name = INFO_EVENT_TYPE_NAMES.get(type);
                    Log.i("WVM", String.format("onInfo -> %s, %s", (name == null) ? EVENT_TYPE_UNKNOWN : name, event.getMessage()));
                    // Other info events are only logged and leave the latch closed, so the wait
                    // goes on.
                    if (type == DrmInfoEvent.TYPE_RIGHTS_INSTALLED) {
                        mIsSuccessful = true;
                        latch.countDown();
                    }
                }
            });

            manager.setOnErrorListener(new DrmManagerClient.OnErrorListener() {
                @Override
                public void onError(DrmManagerClient client, DrmErrorEvent event) {
                    final int type = event.getType();
                    String name = ERROR_EVENT_TYPE_NAMES.get(type);
                    Log.e("WVM", String.format("onError -> %s, %s", (name == null) ? EVENT_TYPE_UNKNOWN : name, event.getMessage()));
                    mErrorType = type;
                    latch.countDown();
                }
            });
            try {
                status = acquireRights(manager, mAppVersion, mContentId, contentUrl, deviceId, userSessionKey);
                // Any status other than ERROR_NONE means the request itself was refused. No event
                // is awaited, and the status is wrapped in a TYPE_INIT_FAILED error.
                if (status == DrmManagerClient.ERROR_NONE) {
                    try {
                        // The boolean from await is not checked. A timeout shows up only as
                        // neither field being set: no event within 5000 ms leaves false and 0,
                        // which yields CommonDrmError.UNKNOWN.
                        latch.await(WAIT_TIME, TimeUnit.MILLISECONDS);
                        result = null;
                        if (!mIsSuccessful) {
                            if (mErrorType != 0) {
                                result = new WidevineDrmError(WidevineDrmError.TYPE_RIGHTS_INSTALL_FAILED, mErrorType);
                            } else {
                                result = CommonDrmError.UNKNOWN;
                            }
                        }
                    } catch (InterruptedException e) {
                        // An interrupted wait still checks the flag, because rights may have been
                        // installed before the interrupt.
                        result = (mIsSuccessful ? null : WidevineDrmError.TIMEOUT);
                    }
                } else {
                    result = new WidevineDrmError(CommonDrmError.TYPE_INIT_FAILED, status);
                }
            } finally {
                // Clearing the listeners keeps later events on this client from reaching this
                // call's latch and fields.
                manager.setOnInfoListener(null);
                manager.setOnErrorListener(null);
            }
		}
		return result;
	}

	private int acquireRights(DrmManagerClient drmManager, int appVersion, int contentId, String contentUrl, String deviceId, String session) {
        // Joins the values with semicolons: session "abc", content id 42 and app version 7 give
        // "abc;42;7".
        final String optData = session + ";" + contentId + ";" + appVersion;
		L.dTag("WVM", "OptData: ", optData);

		// Asks for rights-acquisition info for the video/wvm MIME type. The returned status goes
		// back unchanged for initDrm to check.
		DrmInfoRequest drmInfoRequest = new DrmInfoRequest(DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO, "video/wvm");
		drmInfoRequest.put(KEY_SERVER, "https://drm.example/getemms/");
		drmInfoRequest.put(KEY_PORTAL, "PORTAL_ID");
		drmInfoRequest.put(KEY_ASSET_URI, contentUrl);
		drmInfoRequest.put(KEY_DEVICE_ID, deviceId);
		drmInfoRequest.put(KEY_USER_DATA, optData);
		
		return drmManager.acquireRights(drmInfoRequest);
	}
}
