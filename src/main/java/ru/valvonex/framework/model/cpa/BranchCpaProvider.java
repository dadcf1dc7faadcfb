/*
 * CPA provider backed by the Branch SDK. init must run first, because it primes the SDK and
 * creates the main-looper Handler that makeShareUrl asserts on. Each onStart clears the cached
 * session data and opens a new session, and getDeeplink and getReferer requests are queued until
 * its init callback fires. That callback stores the referring params (null on error), serves every
 * queued listener from them and empties the queues; requests made after that are answered at once
 * from the cached data. makeShareUrl races the SDK's short-link generation against a timeout, and
 * whichever finishes first delivers the URL.
 */
package ru.valvonex.framework.model.cpa;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Pair;

import com.zendevia.asyncmvp.core.Presenter;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.InstallListener;
import io.branch.referral.util.LinkProperties;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.groot.GrootHelper;
import ru.valvonex.framework.model.groot.GrootTrackData;
import ru.valvonex.framework.model.value.Nullable;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.utils.Jsoner;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.StringUtils;

class BranchCpaProvider
        extends BaseCpaProvider {
    private static final String IVI_LINK_HOST = "https://share.example/";
    private static final String BRANCH_LINK_HOST = "https://bnc.lt/";

    private static final String LINK_PROPERTY_CAMPAIGN_NAME = "campaign";
    private static final String LINK_PROPERTY_CHANNEL_VALUE = "share_android";
    private static final String LINK_PROPERTY_FEATURE_VALUE = "share";

    /**
     * Key for the click time in the referring params, given in seconds; readDeeplink and
     * readReferer scale it to milliseconds.
     */
    private static final String CLICK_TIMESTAMP = "+click_timestamp";
    private static final String GROOT_BRANCH_LINK_ERROR = "branch_link_error";

    private static final String TAG = "BRANCH";

    private static final long MILLIS_TO_WAIT = 500;

    /**
     * Listeners waiting for the session to finish. The LinkedHashSet notifies them in request
     * order and keeps one entry per listener, so a listener added twice is called once.
     */
    private final Collection<OnDeeplinkListener> mOnDeeplinkListeners = new LinkedHashSet<>();
    /**
     * Referer requests are stored together with their target class. Pair equality covers both
     * parts, so the same listener asking for two classes is queued twice.
     */
    private final Collection<Pair<OnRefererListener<? extends Nullable>, Class<? extends Nullable>>> mOnRefererListeners = new LinkedHashSet<>();

    private Handler mHandler = null;
    /**
     * mInited and mData describe the current session only: every onStart resets both, and that
     * session's init callback sets them.
     */
    private boolean mInited = false;
    private JSONObject mData = null;

    private Branch getBranch(final Context context) {
        return Branch.getInstance(context);
    }

    @Override
    public void init(final Application application, final String deeplinkScheme) {
        super.init(application, deeplinkScheme);
        getBranch(application);
        mHandler = new Handler(application.getMainLooper());
    }

    private void onStart(final Activity activity, final Uri data, final VersionInfo versionInfo) {
        // Clearing first makes requests that arrive during the new session wait for its result
        // instead of getting the previous session's data.
        mData = null;
        mInited = false;
        final Branch.BranchReferralInitListener initFinishedListener = new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(final JSONObject referringParams, final BranchError error) {
                Log.d(TAG, "onInitFinished(" + referringParams.toString() + ")");

                // This is set before notifying, so a listener that requests again from inside the
                // callback is answered directly instead of being added to the set being iterated.
                mInited = true;

                if (error == null) {
                    mData = referringParams;
                } else {
                    mData = null;
                    Log.d(TAG, "Error: " + error.toString());
                }

                for (OnDeeplinkListener listener : mOnDeeplinkListeners) {
                    readDeeplinkAndNotify(versionInfo, mData, listener);
                }
                // The queues are emptied after delivery, so each queued listener is notified once
                // per session.
                mOnDeeplinkListeners.clear();
                for (Pair<OnRefererListener<? extends Nullable>, Class<? extends Nullable>> referer : mOnRefererListeners) {
                    readRefererAndNotify(versionInfo, mData, (OnRefererListener<Nullable>) referer.first, (Class<Nullable>) referer.second);
                }
                mOnRefererListeners.clear();
            }
        };
        // The init callback may fire later. The activity is null when the session is started from
        // a Uri alone.
        getBranch(Presenter.getInst().getApplicationContext()).initSession(initFinishedListener, data, activity);
    }

    @Override
    public void onStart(Activity activity, VersionInfo versionInfo) {
        // A null activity starts the session without link data.
        final Uri data = activity != null ? activity.getIntent().getData() : null;
        onStart(activity, data, versionInfo);
    }

    @Override
    public void onStart(final Uri data, final VersionInfo versionInfo) {
        onStart(null, data, versionInfo);
    }

    @Override
    public void onStop() {
        getBranch(Presenter.getInst().getApplicationContext()).closeSession();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Install broadcasts are handed to a fresh InstallListener from the SDK.
        final InstallListener listener = new InstallListener();
        listener.onReceive(context, intent);
    }

    @Override
    public long getMillisToWait() {
        return MILLIS_TO_WAIT;
    }

    @Override
    public void setUser(final User user) {
        // The no-argument getInstance can return null before the SDK has an instance, and then
        // this call does nothing. A user's numeric id becomes the Branch identity as a decimal
        // string; a null user logs out.
        final Branch branch = Branch.getInstance();
        if (branch != null) {
            if (user != null) {
                branch.setIdentity(Integer.toString(user.id));
            } else {
                branch.logout();
            }
        }

    }

    @Override
    protected String readDeeplink(final VersionInfo versionInfo, final JSONObject data) {
        String result = null;
        if (data != null) {
            // A missing timestamp reads as 0 and counts as expired, so no deeplink is returned.
            // Otherwise seconds are scaled, e.g. 1,000 s becomes 1,000,000 ms.
            final long time = data.optLong(CLICK_TIMESTAMP) * DateUtils.SECOND_IN_MILLIS;
            if (!isHitExpired(versionInfo, time)) {
                // optString gives an empty string for a missing path, and normalizeDeeplink turns
                // that into null.
                result = data.optString("$deeplink_path");
                result = normalizeDeeplink(result);
            }
        }
        return result;
    }

    @Override
    protected void getDeeplinkInner(final VersionInfo versionInfo, final OnDeeplinkListener listener) {
        Assert.assertNotNull(listener);
        if (mInited) {
            readDeeplinkAndNotify(versionInfo, mData, listener);
        } else {
            mOnDeeplinkListeners.add(listener);
        }
    }

    @Override
    protected <R extends Nullable> R readReferer(final VersionInfo versionInfo, final JSONObject data, final Class<R> cls) {
        R result = null;
        try {
            if (data != null) {
                final long time = data.optLong(CLICK_TIMESTAMP) * DateUtils.SECOND_IN_MILLIS;
                if (!isHitExpired(versionInfo, time)) {
                    result = Jsoner.read(data, cls);
                }
            }
        } catch (JSONException e) {
            L.e(e);
        }
        return result;
    }

    @Override
    protected <R extends Nullable> void getRefererInner(final VersionInfo versionInfo, final OnRefererListener<R> listener, final Class<R> cls) {
        Assert.assertNotNull(listener);
        if (mInited) {
            readRefererAndNotify(versionInfo, mData, listener, cls);
        } else {
            mOnRefererListeners.add(new Pair<OnRefererListener<? extends Nullable>, Class<? extends Nullable>>(listener, cls));
        }
    }

    @Override
    public void makeShareUrl(@NonNull final Context context, final int baseAppVersion, @NonNull final VersionInfo versionInfo, final ContentKind contentKind,
                             final int contentId, final String contentHru, final String title, final String description, final String imageUrl, final String source, final String medium,
                             final String campaign, final OnShareUrlListener listener, final long timeout) {
        // Preconditions: init has run, contentKind is set, contentId is non-zero, and any content
        // other than MOVIE has a non-empty human-readable id.
        Assert.assertNotNull(mHandler);
        Assert.assertNotNull(contentKind);
        Assert.assertTrue(contentId != 0);
        Assert.assertTrue(contentKind == ContentKind.MOVIE || !TextUtils.isEmpty(contentHru));
        // Without a listener, nothing is built or requested.
        if (listener != null) {
            final BranchUniversalObject branchUniversalObject = new BranchUniversalObject();
            if (!TextUtils.isEmpty(title)) {
                branchUniversalObject.setTitle(title);
            }
            if (!TextUtils.isEmpty(description)) {
                // The description is passed through smartShorten with a limit of 255.
                branchUniversalObject.setContentDescription(StringUtils.smartShorten(description, 255, true));
            }
            if (!TextUtils.isEmpty(imageUrl)) {
                branchUniversalObject.setContentImageUrl(imageUrl);
            }
            branchUniversalObject.setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC);
            // url is the plain web address, used both as the desktop target and as the fallback
            // result. deeplink is the in-app path that the link opens.
            final String url = contentKind.makeUrl(contentId, contentHru, source, medium, campaign);
            final String deeplink = contentKind.makeDeeplink(contentId, source, medium, campaign);
            final LinkProperties linkProperties =
                    new LinkProperties().setChannel(LINK_PROPERTY_CHANNEL_VALUE)
                            .setFeature(LINK_PROPERTY_FEATURE_VALUE)
                            .addControlParameter("$desktop_url", url)
                            .addControlParameter("$deeplink_path", deeplink)
                            .addControlParameter("$always_deeplink", "true")
                            .addControlParameter("g_source", ContentKind.getRefererParam(source))
                            .addControlParameter("g_medium", ContentKind.getRefererParam(medium))
                            .addControlParameter("g_campaign", ContentKind.getRefererParam(campaign))
                            .addControlParameter(LINK_PROPERTY_CAMPAIGN_NAME, ContentKind.getRefererParam(campaign));

            // Whichever of the timeout and the link callback flips handled first delivers the URL,
            // and the other does nothing. For example, with a 3000 ms timeout and a link arriving
            // at 3500 ms, the timeout delivers url and tracks branch_link_error, and the late link
            // is ignored.
            final AtomicBoolean handled = new AtomicBoolean(false);
            final Runnable timeoutHandler = new Runnable() {
                @Override
                public void run() {

                    if (handled.compareAndSet(false, true)) {
                        listener.onShareUrl(url);
                        final GrootTrackData trackData = new GrootTrackData(GROOT_BRANCH_LINK_ERROR, baseAppVersion, versionInfo.subsite_id);
                        GrootHelper.trackGroot(trackData);
                    }
                }
            };

            mHandler.postDelayed(timeoutHandler, timeout);
            branchUniversalObject.generateShortUrl(context, linkProperties, new Branch.BranchLinkCreateListener() {
                @Override
                public void onLinkCreate(String link, BranchError error) {
                    if (error == null) {
                        if (handled.compareAndSet(false, true)) {
                            // The winner cancels the pending timeout so it does not run later.
                            mHandler.removeCallbacks(timeoutHandler);
                            if (!TextUtils.isEmpty(link)) {
                                // The SDK's short-link host is swapped for the app's own share
                                // host, and the path is kept.
                                link = link.replace(BRANCH_LINK_HOST, IVI_LINK_HOST);
                                listener.onShareUrl(link);
                            } else {
                                // An empty link is treated like a failure: the listener gets the
                                // plain url and the error event is tracked.
                                listener.onShareUrl(url);
                                final GrootTrackData trackData = new GrootTrackData(GROOT_BRANCH_LINK_ERROR, baseAppVersion, versionInfo.subsite_id);
                                GrootHelper.trackGroot(trackData);
                            }
                        }
                    } else {
                        if (handled.compareAndSet(false, true)) {
                            mHandler.removeCallbacks(timeoutHandler);
                            listener.onShareUrl(url);
                            final GrootTrackData trackData = new GrootTrackData(GROOT_BRANCH_LINK_ERROR, baseAppVersion, versionInfo.subsite_id);
                            GrootHelper.trackGroot(trackData);
                        }
                        // The error is logged even when the timeout has already delivered the URL.
                        L.e(TAG, error);
                    }
                }
            });
        }
    }

    @Override
    public String getTapstreamSessionId() {
        return null;
    }

    @Override
    public void setTapstreamSessionId(String sessionId) {

    }

    @Override
    public String getBranchId(final Context context) {
        // Returns the device's Settings.Secure ANDROID_ID, not a value from the SDK.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
