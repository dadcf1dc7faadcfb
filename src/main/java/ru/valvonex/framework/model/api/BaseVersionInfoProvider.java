/*
 * Serves a VersionInfo to listeners while letting only one request run at a time. getVersionInfo
 * answers at once from the cached value. If there is none, it queues the caller as a one-shot
 * listener and starts requestVersionInfo. The async result is stored through setVersionInfo and
 * delivered to every listener; a failure is delivered to them as an error instead. mRequestLock
 * guards the cache check and mRequestStarted, while mListeners is locked on its own. Subclasses
 * supply the app version and the cache storage.
 */
package ru.valvonex.framework.model.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

import junit.framework.Assert;

import ru.valvonex.framework.model.RequestRetrier;
import ru.valvonex.framework.model.Retrier;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.BaseUtils;

abstract class BaseVersionInfoProvider implements VersionInfoProvider {
    protected final Object mRequestLock = new Object();
    /**
     * Set while a request is running, and read and cleared under mRequestLock, so a second caller
     * joins the pending request instead of starting another one.
     */
    protected volatile boolean mRequestStarted = false;

    // value: true for registered listeners, false for one-shot listeners
    private final Map<OnVersionInfoListener, Boolean> mListeners = new LinkedHashMap<>();

    protected void addOnVersionInfoListener(final OnVersionInfoListener listener, final boolean permanent) {
        if (listener != null) {
            synchronized (mListeners) {
                final Boolean isPermanent = mListeners.get(listener);
                // A new listener is added, and an existing one-shot entry is upgraded to
                // permanent. A permanent entry is never downgraded by a later one-shot
                // getVersionInfo call for the same listener.
                if (isPermanent == null || !isPermanent && permanent) {
                    mListeners.put(listener, permanent);
                }
            }
        }
    }

    protected void removeOnVersionInfoListener(final OnVersionInfoListener listener) {
        if (listener != null) {
            synchronized (mListeners) {
                mListeners.remove(listener);
            }
        }
    }

    @Override
    public void registerOnVersionInfoListener(final OnVersionInfoListener listener) {
        addOnVersionInfoListener(listener, true);
    }

    @Override
    public void unregisterOnVersionInfoListener(final OnVersionInfoListener listener) {
        removeOnVersionInfoListener(listener);
    }

    protected abstract int getAppVersion();

    protected abstract VersionInfo getVersionInfo();

    protected abstract void setVersionInfo(final VersionInfo versionInfo);

    @Override
    public void getVersionInfo(final OnVersionInfoListener listener) {
        if (listener != null) {
            synchronized (mRequestLock) {
                // Checking the cache and queuing the listener under mRequestLock keeps both steps
                // atomic with the result callback, which takes the same lock. A listener therefore
                // cannot be queued just after the result was fired and then be left waiting.
                final VersionInfo versionInfo = getVersionInfo();
                final int appVersion = getAppVersion();
                if (versionInfo == null) {
                    addOnVersionInfoListener(listener, false);
                    if (!mRequestStarted) {
                        requestVersionInfo(appVersion);
                    }
                } else {
                    listener.onVersionInfo(appVersion, versionInfo);
                }
            }
        }
    }

    /**
     * Returns a snapshot of all listeners and drops the one-shot ones.
     */
    private OnVersionInfoListener[] getListeners() {
        synchronized (mListeners) {
            final OnVersionInfoListener[] res
                    = mListeners.keySet().toArray(new OnVersionInfoListener[mListeners.size()]);
            // Iterating the copied array rather than the key set lets entries be removed from the
            // map without a ConcurrentModificationException. One-shot listeners are dropped after
            // the first fire they appear in.
            for (final OnVersionInfoListener listener : res) {
                if (!mListeners.get(listener)) {
                    mListeners.remove(listener);
                }
            }
            return res;
        }
    }

    protected void fireOnVersionInfo(final int appVersion, final VersionInfo versionInfo) {
        if (versionInfo != null) {
            // Callbacks run on the snapshot outside the mListeners lock, so a callback can
            // register or unregister listeners without blocking on the map.
            final OnVersionInfoListener[] listeners = getListeners();
            if (!ArrayUtils.isEmpty(listeners)) {
                for (final OnVersionInfoListener listener : listeners) {
                    listener.onVersionInfo(appVersion, versionInfo);
                }
            }
        }
    }

    protected void fireOnError(final int appVersion, final Retrier.ErrorContainer errorContainer) {
        if (errorContainer != null) {
            final OnVersionInfoListener[] listeners = getListeners();
            if (!ArrayUtils.isEmpty(listeners)) {
                for (final OnVersionInfoListener listener : listeners) {
                    listener.onError(appVersion, errorContainer);
                }
            }
        }
    }

    protected void requestVersionInfo(final int appVersion) {
        synchronized (mRequestLock) {
            if (!mRequestStarted) {
                mRequestStarted = true;
                new RequestRetrier<VersionInfo>() {
                    @Nullable
                    @Override
                    protected VersionInfo doTrying(@NonNull MapiErrorContainer mapiErrorContainer) throws Exception {
                        return BaseRequester.getVersionInfo(appVersion, BaseUtils.getDeviceModel(), BaseUtils.getUid());
                    }
                }.startAsync(new Retrier.OnPostExecuteListener<VersionInfo, RequestRetrier.MapiErrorContainer>() {
                    @Override
                    public void onResult(@NonNull final VersionInfo result) {
                        synchronized (mRequestLock) {
                            junit.framework.Assert.assertTrue("mRequestStarted == false : 4028818A542F5FA301542F5FA3D70000", mRequestStarted);
                            // The flag is cleared and the value stored before firing. A listener
                            // that calls getVersionInfo from its callback therefore gets the fresh
                            // value instead of joining a pending request.
                            mRequestStarted = false;
                            setVersionInfo(result);
                            fireOnVersionInfo(appVersion, result);
                        }
                    }

                    @Override
                    public void onError(@NonNull final RequestRetrier.MapiErrorContainer errorContainer) {
                        synchronized (mRequestLock) {
                            Assert.assertTrue("mRequestStarted == false : 4028818A542F5FA301542F60EF090001", mRequestStarted);
                            // Nothing is cached on error, so the next getVersionInfo call starts a
                            // new request.
                            mRequestStarted = false;
                            Assert.assertNull("getVersionInfo() != null : 4028818A542F5FA301542F6165D80002", getVersionInfo());
                            fireOnError(appVersion, errorContainer);
                        }
                    }
                });
            }
        }
    }
}
