/*
 * Provider backed by the Tapstream SDK: the constructor restores the session id from preferences,
 * init registers the SDK, and the lifecycle hooks and setUser do nothing. Deeplink and referer
 * lookups fetch Tapstream conversion data and parse it as JSON, passing null when the response is
 * missing or malformed, to the base-class notify helpers. readReferer takes the newest event by
 * "created" to update the session id and the newest hit by "created"; when that hit is not
 * expired, it maps the hit's custom parameters to the requested type with Jsoner. The session id
 * is mirrored in preferences on every change, and share URLs are built locally and returned at
 * once.
 */
package ru.valvonex.framework.model.cpa;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zendevia.asyncmvp.core.PreferencesManager;
import com.tapstream.sdk.Config;
import com.tapstream.sdk.ConversionListener;
import com.tapstream.sdk.ReferrerReceiver;
import com.tapstream.sdk.Tapstream;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.value.Nullable;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.utils.Jsoner;
import ru.valvonex.framework.utils.L;

/**
 * Класс для работы с Tapstream
 */
class TapstreamCpaProvider extends BaseCpaProvider {
    public TapstreamCpaProvider() {
        // Runs before init, so getTapstreamSessionId returns the persisted value even before any
        // conversion data arrives; it is null if nothing was saved.
        mSessionId = PreferencesManager.getInst().get(PREF_SESSION_ID, null);
    }

    @Override
    public void init(Application app, String fallbackDeeplinkScheme) {
        super.init(app, fallbackDeeplinkScheme);

        final String DEV_ID = "YOUR_TAPSTREAM_ACCOUNT";
        final String ACCOUNT_NAME = "YOUR_TAPSTREAM_SECRET";

        final Config config = new Config();
        Tapstream.create(app, DEV_ID, ACCOUNT_NAME, config);
    }

    @Override
    public void onStart(Activity activity, VersionInfo versionInfo) {
    }

    @Override
    public void onStart(Uri deeplink, VersionInfo versionInfo) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A new SDK receiver is created for each broadcast and handed the context and intent.
        final ReferrerReceiver rcvr = new ReferrerReceiver();
        rcvr.onReceive(context, intent);
    }

    @Override
    public long getMillisToWait() {
        // Zero means callers are not asked to wait for this provider.
        return 0;
    }

    @Override
    public void setUser(User user) {
    }

    @Override
    protected void getDeeplinkInner(VersionInfo versionInfo, CpaProvider.OnDeeplinkListener listener) {
        Assert.assertNotNull(listener);
        // The listener fires from the SDK callback; a null response and a JSON parse error both
        // reach readDeeplinkAndNotify with null data.
        Tapstream.getInstance().getConversionData(new ConversionListener() {
            @Override
            public void conversionData(String response) {
                JSONObject deeplinkData = null;
                if (response != null) {
                    L.dTag(TAG, response);
                    try {
                        deeplinkData = new JSONObject(response);
                    } catch (JSONException e) {
                        L.e(e);
                    }
                }
                readDeeplinkAndNotify(versionInfo, deeplinkData, listener);
            }
        });
    }

    @Override
    public String readDeeplink(VersionInfo versionInfo, JSONObject dataObject) {
        String deeplink = null;
        if (dataObject != null) {
            try {
                JSONArray events = dataObject.optJSONArray(KEY_EVENTS);
                JSONObject lastEvent = getLastItem(events, KEY_CREATED);
                if (lastEvent != null) {
                    // optString returns "" when the key is absent, and setTapstreamSessionId
                    // treats that as empty, so it clears the stored id.
                    final String sessionId = lastEvent.optString(KEY_SESSION_ID);
                    setTapstreamSessionId(sessionId);
                }

                JSONArray hits = dataObject.optJSONArray(KEY_HITS);
                JSONObject lastHit = getLastItem(hits, KEY_CREATED);
                if (lastHit != null) {
                    final long hitAt = lastHit.optLong(KEY_CREATED);
                    // Both the newest hit and the expiry check must pass before custom parameters
                    // are considered; an older hit is never used as a fallback.
                    if (!isHitExpired(versionInfo, hitAt)) {
                        final JSONObject customParams = lastHit.optJSONObject(KEY_CUSTOM_PARAMETERS);
                        if (customParams != null) {
                            deeplink = normalizeDeeplink(null);
                        }
                    }
                }
            } catch (JSONException e) {
                L.e(e);
            }
        }
        return deeplink;
    }

    @Override
    protected <R extends Nullable> void getRefererInner(VersionInfo versionInfo, CpaProvider.OnRefererListener<R> listener, Class<R> refererType) {
        Assert.assertNotNull(listener);
        // Same fetch as getDeeplinkInner, except the parsed data goes to readRefererAndNotify
        // together with the requested referer type.
        Tapstream.getInstance().getConversionData(new ConversionListener() {
            @Override
            public void conversionData(String response) {
                JSONObject deeplinkData = null;
                if (response != null) {
                    L.dTag(TAG, response);
                    try {
                        deeplinkData = new JSONObject(response);
                    } catch (JSONException e) {
                        L.e(e);
                    }
                }
                readRefererAndNotify(versionInfo, deeplinkData, listener, refererType);
            }
        });
    }

    /**
     * Returns null when the data is null, has no hits, the newest hit is expired or has no
     * custom_parameters, or a JSONException occurs. The session id from the newest event is
     * updated first, even when null is returned later.
     */
    @Override
    public <R extends Nullable> R readReferer(VersionInfo versionInfo, JSONObject dataObject, Class<R> refererType) {
        if (dataObject != null) {
            try {
                JSONArray events = dataObject.optJSONArray(KEY_EVENTS);
                JSONObject lastEvent = getLastItem(events, KEY_CREATED);
                if (lastEvent != null) {
                    final String sessionId = lastEvent.optString(KEY_SESSION_ID);
                    setTapstreamSessionId(sessionId);
                }

                JSONArray hits = dataObject.optJSONArray(KEY_HITS);
                JSONObject lastHit = getLastItem(hits, KEY_CREATED);
                if (lastHit != null) {
                    final long hitAt = lastHit.optLong(KEY_CREATED);
                    if (!isHitExpired(versionInfo, hitAt)) {
                        final JSONObject customParams = lastHit.optJSONObject(KEY_CUSTOM_PARAMETERS);
                        if (customParams != null) {
                            return Jsoner.read(customParams, refererType);
                        }
                    }
                }
            } catch (JSONException e) {
                L.e(e);
            }
        }
        return null;
    }

    @Override
    public void makeShareUrl(@NonNull Context context, int chromeImpressions, @NonNull VersionInfo versionInfo, ContentKind contentType, int contentId, String contentHru, String title, String description, String imageUrl, String source, String medium, String campaign, OnShareUrlListener listener, long attemptsTimeoutMillis) {
        Assert.assertNotNull(contentType);
        // Context, timeout and share metadata are ignored, and a null listener means no result is
        // produced.
        if (listener != null) {
            listener.onShareUrl(contentType.makeUrl(contentId, contentHru, source, medium, campaign));
        }
    }

    /**
     * Returns the item with the largest numeric value under keyName, and ties keep the earlier
     * item. Example: created values 5, 9, 9 pick index 1. A missing key counts as 0, and a null or
     * empty array gives null. A non-object element throws JSONException, which the callers catch.
     */
    private static JSONObject getLastItem(final JSONArray items, final String keyName) throws JSONException {
        final int count = items != null ? items.length() : 0;
        JSONObject lastItem = null;
        if (count > 0) {
            lastItem = items.getJSONObject(0);
            for (int i = 1; i < count; ++i) {
                final JSONObject item = items.getJSONObject(i);
                if (item.optLong(keyName) > lastItem.optLong(keyName)) {
                    lastItem = item;
                }
            }
        }
        return lastItem;
    }

    @Override
    public String getTapstreamSessionId() {
        return mSessionId;
    }

    @Override
    public void setTapstreamSessionId(final String sessionId) {
        // Does nothing when the value is unchanged; otherwise a non-empty id is saved to
        // preferences and a null or empty id removes the entry.
        if (!TextUtils.equals(mSessionId, sessionId)) {
            mSessionId = sessionId;
            if (!TextUtils.isEmpty(mSessionId)) {
                PreferencesManager.getInst().put(PREF_SESSION_ID, sessionId);
            } else {
                PreferencesManager.getInst().remove(PREF_SESSION_ID);
            }
        }
    }

    @Override
    public String getBranchId(final Context context) {
        // This provider has no Branch identifier, so the result is always null.
        return null;
    }

    private static final String TAG = "TAPSTREAM";

    private static final String KEY_EVENTS = "events";
    private static final String KEY_HITS = "hits";
    private static final String KEY_CREATED = "created";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_CUSTOM_PARAMETERS = "custom_parameters";

    private static final String PREF_SESSION_ID = "pref_tapstream_session_id";

    private String mSessionId;
}
