/*
 * Detects support for Widevine .wvm content through a lazily created, process-wide
 * DrmManagerClient. It also maps the security level reported by a streaming DRM session to
 * SecurityLevel. The client exists only on API 11 to 22; outside that range getDrmManagerClient
 * returns null and isSupported returns false. The client is created once under mDrmLock with the
 * application context, and it keeps its info and error listeners for as long as it lives.
 */
package ru.valvonex.framework.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.drm.DrmErrorEvent;
import android.drm.DrmInfoEvent;
import android.drm.DrmManagerClient;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.exoplayer.drm.StreamingDrmSessionManager;

import junit.framework.Assert;

@TargetApi(11)
public class WidevineUtils {

    private static final String   PROPERTY_NAME_SECURITY_LEVEL          = "securityLevel";
    private static final String   PROPERTY_VALUE_SECURITY_LEVEL_1       = "L1";
    private static final String   PROPERTY_VALUE_SECURITY_LEVEL_3       = "L3";
    private static final String   PROPERTY_VALUE_SECURITY_LEVEL_4       = "L4";

    public static final String    WIDEVINE_EXTENSION                    = ".wvm";
    public static final String    WIDEVINE_MIMETYPE                     = "video/wvm";
    public static final String    WIDEVINE_SCHEME                       = "widevine://";

    private static final Object mDrmLock = new Object();

    /** Initialized as late as possible - just before first use. */
    private static volatile DrmManagerClient mDrmManagerClient = null;

    public static boolean checkAndroidVersion() {
        // The range is inclusive: API 11 and 22 pass, 23 fails.
        return Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT <= 22;
    }

    public static DrmManagerClient getDrmManagerClient(final Context context) {
        // A null context fails with junit's AssertionFailedError rather than returning null.
        Assert.assertNotNull(context);
        if (!checkAndroidVersion()) {
            return null;
        }
        // Double-checked locking. The volatile field lets later callers skip the lock, and the
        // second check inside the lock stops two racing threads from each creating a client.
        if (mDrmManagerClient == null) {
            synchronized (mDrmLock) {
                if (mDrmManagerClient == null) {
                    // The application context keeps the shared client from holding a short-lived
                    // component such as an Activity.
                    mDrmManagerClient = new DrmManagerClient(context.getApplicationContext());
                    mDrmManagerClient.setOnInfoListener(new DrmManagerClient.OnInfoListener() {

                        @Override
                        public void onInfo(final DrmManagerClient client, final DrmInfoEvent event) {
                            L.dTag("WVM", "Info Message: " + event.getMessage() + " Type: " + event.getType());
                        }
                    });
                    mDrmManagerClient.setOnErrorListener(new DrmManagerClient.OnErrorListener() {

                        @Override
                        public void onError(final DrmManagerClient client, final DrmErrorEvent event) {
                            L.dTag("WVM", "Error Message: " + event.getMessage() + " Type: " + event.getType());
                        }
                    });
                }
            }
        }
        return mDrmManagerClient;
    }

    public static boolean isSupported(final Context context) {
        if (checkAndroidVersion()) {
            final DrmManagerClient drmManager = getDrmManagerClient(context);
            return (drmManager != null) && isSupported(drmManager);
        }
        return false;
    }

    public static boolean isSupported(final DrmManagerClient drmManagerClient) {
        Assert.assertNotNull(drmManagerClient);
        // Asks the DRM framework whether it can handle the .wvm extension with the video/wvm MIME
        // type.
        return drmManagerClient.canHandle(WIDEVINE_EXTENSION, WIDEVINE_MIMETYPE);
    }

    @TargetApi(18)
    public static SecurityLevel getSecurityLevel(final StreamingDrmSessionManager sessionManager) {
        final String securityLevel = sessionManager
                .getPropertyString(PROPERTY_NAME_SECURITY_LEVEL);
        // A null or empty property, or one matching no token, yields UNKNWON. Matching is exact
        // and case-sensitive, so "L3" gives LEVEL_3 but "l3" gives UNKNWON. UNKNWON itself never
        // matches in the loop because its Token is null.
        if (!TextUtils.isEmpty(securityLevel)) {
            for (final SecurityLevel seclevel : SecurityLevel.values()) {
                if (TextUtils.equals(securityLevel, seclevel.Token)) {
                    return seclevel;
                }
            }
        }
        return SecurityLevel.UNKNWON;
    }

    public static enum SecurityLevel {
        UNKNWON,
        LEVEL_1(PROPERTY_VALUE_SECURITY_LEVEL_1),
        LEVEL_3(PROPERTY_VALUE_SECURITY_LEVEL_3),
        LEVEL_4(PROPERTY_VALUE_SECURITY_LEVEL_4);

        public final String Token;

        /**
         * UNKNWON uses this constructor, which leaves Token null.
         */
        SecurityLevel() {
            this(null);
        }

        SecurityLevel(final String token) {
            Token = token;
        }
    }
}
