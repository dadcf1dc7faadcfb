/*
 * Keeps one VersionInfoProvider per app version in a static SparseArray and creates a
 * VersionInfoHolder on first use. Every caller asking for the same version therefore shares its
 * cache, its listeners and any request in flight.
 */
package ru.valvonex.framework.model.api;

import android.util.SparseArray;

import junit.framework.Assert;

public final class VersionInfoProviderFactory {
    private static final SparseArray<VersionInfoProvider> sProviders = new SparseArray<>();

    public static VersionInfoProvider getVersionInfoProvider(final int appVersion) {
        final VersionInfoProvider result;
        synchronized (sProviders) {
            // Lookup and insert happen under one lock, so two threads asking for a new version
            // cannot each create a separate holder.
            final int index = sProviders.indexOfKey(appVersion);
            if (index < 0) {
                result = new VersionInfoHolder(appVersion);
                sProviders.put(appVersion, result);
            } else {
                result = sProviders.valueAt(index);
            }
        }
        Assert.assertNotNull("provider == null : 4028818A545C3CC801545C3CC8D30000", result);
        return result;
    }

    public static void getVersionInfo(final int appVersion, final VersionInfoProvider.OnVersionInfoListener listener) {
        if (listener != null) {
            getVersionInfoProvider(appVersion).getVersionInfo(listener);
        }
    }
}
