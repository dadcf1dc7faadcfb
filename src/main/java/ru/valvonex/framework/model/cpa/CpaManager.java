/*
 * Singleton facade that hands every CpaProvider call to a BranchCpaProvider created once in the
 * private constructor. It adds initData, which chooses where the attribution referer comes from
 * and stores it through CpaHelper. init first sets up the provider and then runs initData with the
 * DEFAULT source and no data, so the referer is requested from the provider asynchronously. When
 * no referer is found, initEmpty clears the saved one only if CpaHelper reports it is time to
 * reset; otherwise the previous referer stays.
 */
package ru.valvonex.framework.model.cpa;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.zendevia.asyncmvp.core.Presenter;

import java.util.Map;

import junit.framework.Assert;

import ru.valvonex.framework.model.value.Nullable;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.utils.L;

public class CpaManager implements CpaProvider {
    private static final String TAG = CpaManager.class.getName();

    /**
     * Fixed at construction and never replaced, so every interface method here reaches the same
     * provider instance.
     */
    private final CpaProvider mProvider;

    /**
     * The instance is created on the first call, when InstanceHolder is initialised; JVM class
     * initialisation makes this creation happen once even with concurrent callers.
     */
    public static CpaManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private CpaManager() {
        mProvider = new BranchCpaProvider();
    }

    @Override
    public void init(Application app, String fallbackDeeplinkScheme) {
        // The provider must be initialised before initData, because DEFAULT with null data goes to
        // initFromCpaProvider, which calls getReferer on the provider; versionInfo is null here,
        // so any reset check receives null.
        mProvider.init(app, fallbackDeeplinkScheme);
        initData(null, Source.DEFAULT, null);
    }

    @Override
    public void onStart(Activity activity, VersionInfo versionInfo) {
        mProvider.onStart(activity, versionInfo);
    }

    @Override
    public void onStart(Uri deeplink, VersionInfo versionInfo) {
        mProvider.onStart(deeplink, versionInfo);
    }

    @Override
    public void onStop() {
        mProvider.onStop();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mProvider.onReceive(context, intent);
    }

    /**
     * Each source expects one data type and falls back when data is missing or of another type:
     * DEFAULT takes a CpaReferer or asks the provider, PUSH takes a Bundle or goes to initEmpty,
     * NOTIFICATION ignores data and asks the provider, and URL takes a Map or goes to initEmpty.
     * Because instanceof is false for null, the init helpers never receive null from here. A null
     * source throws NullPointerException at the enum switch.
     */
    public void initData(VersionInfo versionInfo, Source source, Object data) {
        switch (source) {
            case DEFAULT:
                if (data instanceof CpaReferer) {
                    initDefault((CpaReferer)data);
                } else {
                    initFromCpaProvider(versionInfo);
                }
                break;
            case PUSH:
                if (data instanceof Bundle) {
                    initFromPush(versionInfo, (Bundle)data);
                } else {
                    initEmpty(versionInfo);
                }
                break;
            case NOTIFICATION:
                initFromCpaProvider(versionInfo);
                break;
            case URL:
                if (data instanceof Map) {
                    // Unchecked cast: any Map passes the instanceof test, whatever its key and
                    // value types.
                    initFromUrl((Map<String, String>)data);
                } else {
                    initEmpty(versionInfo);
                }
                break;
        }
    }

    /**
     * Goes to the presenter as model message 1185 and does not touch the provider or the saved
     * referer.
     */
    public void sendData(CpaData cpaData) {
        Presenter.getInst().sendModelMessage(1185, cpaData);
    }

    @Override
    public long getMillisToWait() {
        return mProvider.getMillisToWait();
    }

    @Override
    public void setUser(User user) {
        mProvider.setUser(user);
    }

    @Override
    public void getDeeplink(VersionInfo versionInfo, OnDeeplinkListener listener) {
        mProvider.getDeeplink(versionInfo, listener);
    }

    @Override
    public <R extends Nullable> void getReferer(VersionInfo versionInfo, OnRefererListener<R> listener, Class<R> refererType) {
        mProvider.getReferer(versionInfo, listener, refererType);
    }

    @Override
    public void makeShareUrl(@NonNull Context context, int chromeImpressions, VersionInfo versionInfo, ContentKind contentKind, int contentId, String contentHru, String title, String description, String imageUrl, String source, String medium, String campaign, OnShareUrlListener listener, long attemptsTimeoutMillis) {
        mProvider.makeShareUrl(context, chromeImpressions, versionInfo, contentKind, contentId, contentHru, title, description, imageUrl, source, medium, campaign, listener, attemptsTimeoutMillis);
    }

    @Override
    public String getTapstreamSessionId() {
        return mProvider.getTapstreamSessionId();
    }

    @Override
    public void setTapstreamSessionId(String tapstreamSessionId) {
        mProvider.setTapstreamSessionId(tapstreamSessionId);
    }

    @Override
    public String getBranchId(Context context) {
        return mProvider.getBranchId(context);
    }
    
    private static void initEmpty(VersionInfo versionInfo) {
        L.dTag(TAG, "initEmpty");
        // The reset is conditional, so a missing referer on a later start keeps the earlier
        // attribution until CpaHelper allows a reset.
        if (CpaHelper.isTimeToReset(versionInfo)) {
            CpaHelper.resetReferer();
        }
    }

    private static void initDefault(CpaReferer referer) {
        // An assertion failure throws AssertionFailedError; initData's instanceof check already
        // rules out null for this private helper.
        Assert.assertNotNull(referer);
        L.dTag(TAG, "initDefault: ", referer);
        CpaHelper.saveReferer(referer);
    }

    private void initFromCpaProvider(VersionInfo versionInfo) {
        L.dTag(TAG, "initFromCpaProvider");
        // The callback may run after this method returns; it saves a non-null referer, and a null
        // result goes through the same time-gated reset as the other empty paths.
        getReferer(versionInfo, new OnRefererListener<CpaReferer>() {
            @Override
            public void onReferer(CpaReferer referer) {
                L.dTag(TAG, "initFromCpaProvider: ", referer);
                if (referer != null) {
                    CpaHelper.saveReferer(referer);
                } else {
                    initEmpty(versionInfo);
                }
            }
        }, CpaReferer.class);
    }

    private static void initFromPush(VersionInfo versionInfo, Bundle pushData) {
        Assert.assertNotNull(pushData);
        // The push payload carries the referer as one query-style string under the "referrer" key,
        // which CpaReferer splits into key=value pairs.
        String refererStr = pushData.getString(REFERER);
        L.dTag(TAG, "initFromPush: ", refererStr);

        if (refererStr != null) {
            CpaReferer referer = new CpaReferer(refererStr);
            CpaHelper.saveReferer(referer);
        } else {
            initEmpty(versionInfo);
        }
    }

    private static void initFromUrl(Map<String, String> refererParams) {
        Assert.assertNotNull(refererParams);
        L.dTag(TAG, "initFromUrl: ", refererParams);
        // The map's entries are passed unchanged to the CpaReferer map constructor.
        CpaReferer referer = new CpaReferer(refererParams);
        CpaHelper.saveReferer(referer);
    }

    private static class InstanceHolder {
        public static final CpaManager INSTANCE = new CpaManager();
    }

    public enum Source {
        DEFAULT, NOTIFICATION, PUSH, URL
    }

    /**
     * Shared key: it is read from push bundles here and used as the query parameter name in
     * ContentKind.makeDeeplink.
     */
    public static final String REFERER = "referrer";
}
