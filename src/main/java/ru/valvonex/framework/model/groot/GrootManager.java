/*
 * Runs the Groot event pipeline as a lazily created singleton that buffers events until app-start
 * attribution has been set up. Before initialization, sendData and sendMetrics queue their events
 * under mInitLock. initAppStart then picks an attribution source (a push bundle, URL parameters, a
 * continue-watch notification, explicit data, or an asynchronous CPA referrer lookup), stores it
 * through GrootHelper, and calls afterInitialized. That method flushes each queue to the Presenter
 * as one collection and nulls it. From then on, events go straight to the Presenter. Disabling
 * drops new events, and before initialization it also discards the queued data events.
 */
package ru.valvonex.framework.model.groot;

import android.os.Bundle;
import android.os.Handler;

import com.zendevia.asyncmvp.core.Presenter;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import junit.framework.Assert;

import org.json.JSONObject;

import ru.valvonex.framework.model.AppStartData;
import ru.valvonex.framework.model.cpa.CpaManager;
import ru.valvonex.framework.model.cpa.CpaProvider;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.utils.DateUtils;
import ru.valvonex.framework.utils.L;

public class GrootManager {

    private static final String TAG = "Groot";
    private static final Object sInstanceLock = new Object();
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile GrootManager sInstance = null;
    /**
     * Maps each experiment name to its version. Adding an experiment a second time overwrites its
     * version.
     */
    private final Map<String, String> mGrootAbTests = new HashMap<>();
    private volatile boolean mIsDisabled = false;

    private final Object mInitLock = new Object();
    /**
     * Read outside the lock as a fast path. Every transition to true happens inside mInitLock in
     * afterInitialized.
     */
    private volatile boolean mIsManagerInited = false;

    /**
     * Event queues used only before initialization. afterInitialized sets them to null, so they
     * must only be touched under mInitLock while mIsManagerInited is false.
     */
    private Collection<GrootData> mGrootDatas = new LinkedList<>();
    private Collection<GrootData> mGrootMetrices = new LinkedList<>();
    private final Handler mHandler = new Handler();

    private GrootManager() {
    }

    public static GrootManager getInstance() {
        if (sInstance == null) {
            synchronized (sInstanceLock) {
                if (sInstance == null) {
                    sInstance = new GrootManager();
                }
            }
        }

        return sInstance;
    }

    public void enable() {
        mIsDisabled = false;
    }

    /**
     * Sets the flag first so that no new events are accepted, then clears the pending data queue
     * if the flush has not happened yet.
     */
    public void disable() {
        mIsDisabled = true;

        if (!mIsManagerInited) {
            synchronized (mInitLock) {
                if (!mIsManagerInited) {
                    Assert.assertNotNull(mGrootDatas);
                    mGrootDatas.clear();
                }
            }
        }
    }

    /**
     * Null data and any data sent while disabled are ignored. The flag is checked again under the
     * lock, because afterInitialized may flush and null the queue between the first check and
     * acquiring the lock.
     */
    void sendData(final GrootData data) {
        if (!mIsDisabled
                && (data != null)) {
            if (!mIsManagerInited) {
                synchronized (mInitLock) {
                    if (!mIsManagerInited) {
                        Assert.assertNotNull(mGrootDatas);
                        mGrootDatas.add(data);

                        return;
                    }
                }
            }

            // After initialization each event is sent on its own under code 1180. The flush in
            // afterInitialized uses the same code for the whole buffered collection.
            Presenter.getInst().sendModelMessage(1180, data);
        }
    }

    /**
     * Same buffering scheme as sendData, but for the metrics queue and message code 1181.
     */
    void sendMetrics(final GrootData data) {
        if (!mIsDisabled
                && (data != null)) {
            if (!mIsManagerInited) {
                synchronized (mInitLock) {
                    if (!mIsManagerInited) {
                        Assert.assertNotNull(mGrootMetrices);
                        mGrootMetrices.add(data);

                        return;
                    }
                }
            }

            Presenter.getInst().sendModelMessage(1181, data);
        }
    }

    /**
     * Every branch except the default case ends in managerInitialized. The CPA paths reach it only
     * after the referrer callback fires, and until then events keep buffering.
     */
    public void initAppStart(final VersionInfo versionInfo, final Source source, final Object data) {
        L.dTag(TAG, "onStart app start. Source: " + source + "; data: " + data);

        switch (source) {
            case DEFAULT:
                // Explicit AppStartData is stored directly. Any other payload, including null,
                // falls back to the asynchronous CPA referrer lookup.
                if (data instanceof AppStartData) {
                    initDefault(versionInfo, (AppStartData) data);
                } else {
                    initFromCpaProvider(versionInfo);
                }
                break;

            case PUSH:
                initFromPush((Bundle) data);
                break;

            case URL:
                initFromUrl(versionInfo, (Map<String, String>) data);
                break;

            case NOTIFICATION:
                initFromNotification();
                break;

            default:
                break;
        }
    }

    /**
     * Clears the Tapstream session id and stores fixed direct/none placeholder attribution.
     */
    private void setDefaultAppStartData() {
        CpaManager.getInstance().setTapstreamSessionId(null);

        final AppStartData appStartData = new AppStartData(
            "(direct)",
            "(direct)",
            "(none)",
            "(direct)",
            "(direct)",
            "(none)"
        );

        GrootHelper.setAppStartData(appStartData);
    }

    /**
     * A missing "delivery_id" or "n" key is replaced by today's short-formatted date, so neither
     * field is left empty.
     */
    private void initFromPush(final Bundle data) {
        final String deliveryId;

        if (data.containsKey("delivery_id")) {
            deliveryId = data.getString("delivery_id");
        } else {
            deliveryId = DateUtils.formatShortDate(new Date());
        }

        final String text;

        if (data.containsKey("n")) {
            text = data.getString("n");
        } else {
            text = DateUtils.formatShortDate(new Date());
        }

        final AppStartData appStartData = new AppStartData(
            deliveryId,
            "(push)",
            null,
            text,
            "(push)",
            "(push)"
        );

        GrootHelper.setAppStartData(appStartData);
        managerInitialized();
    }

    private void initFromUrl(final VersionInfo versionInfo, final Map<String, String> params) {
        // A null or empty parameter map is treated as having no URL attribution, so the CPA
        // provider is asked instead.
        if ((params == null) || params.isEmpty()) {
            initFromCpaProvider(versionInfo);
        } else {
            final AppStartData appStartData = new AppStartData(params);
            GrootHelper.setAppStartData(appStartData);
            managerInitialized();
        }
    }

    private void initFromNotification() {
        final AppStartData appStartData = new AppStartData(
            "continuewatch",
            "(push)",
            "(push)",
            "continuewatch",
            "(push)",
            "(push)"
        );

        GrootHelper.setAppStartData(appStartData);
        managerInitialized();
    }

    /**
     * Data that is present always overwrites the stored attribution. Without it, the placeholder
     * defaults replace the stored values only after the lifetime from isTimeToReset has passed,
     * and otherwise the earlier attribution is kept. Initialization is marked complete in every
     * case.
     */
    private void initDefault(final VersionInfo versionInfo, final AppStartData appStartData) {
        if (appStartData != null) {
            GrootHelper.setAppStartData(appStartData);
        } else if (GrootHelper.isTimeToReset(versionInfo)) {
            setDefaultAppStartData();
        }
        managerInitialized();
    }

    private void initFromCpaProvider(final VersionInfo versionInfo) {
        // The listener calls initDefault with whatever referrer comes back, so a null referrer
        // goes through the reset-time check.
        CpaManager.getInstance().getReferer(versionInfo, new CpaProvider.OnRefererListener<AppStartData>() {

            @Override
            public void onReferer(final AppStartData referer) {
                initDefault(versionInfo, referer);
            }
        }, AppStartData.class);
    }

    private void managerInitialized() {
        afterInitialized();
    }

    /**
     * Runs once: the flag is set before the queues are flushed, and later calls see it and return.
     * Empty queues are not sent, but both are nulled regardless.
     */
    private void afterInitialized() {
        if (!mIsManagerInited) {
            synchronized (mInitLock) {
                if (!mIsManagerInited) {
                    Assert.assertNotNull(mGrootDatas);
                    Assert.assertNotNull(mGrootMetrices);

                    mIsManagerInited = true;

                    if (!mGrootDatas.isEmpty()) {
                        Presenter.getInst().sendModelMessage(1180, mGrootDatas);
                    }

                    mGrootDatas = null;

                    if (!mGrootMetrices.isEmpty()) {
                        Presenter.getInst().sendModelMessage(1181, mGrootMetrices);
                    }

                    mGrootMetrices = null;
                }
            }
        }
    }

    public void addAbTest(final String experiment, final String version) {
        mGrootAbTests.put(experiment, version);
    }

    /**
     * Returns null rather than an empty object when no experiments are registered.
     */
    public JSONObject getAbTestsObject() {
        if(mGrootAbTests.isEmpty()) {
            return null;
        }

        return new JSONObject(mGrootAbTests);
    }

    public enum Source {
        DEFAULT,
        URL,
        PUSH,
        NOTIFICATION
    }
}
