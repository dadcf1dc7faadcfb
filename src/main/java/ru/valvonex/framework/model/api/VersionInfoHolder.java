/*
 * Concrete provider that fixes the app version at construction and caches VersionInfo in a
 * volatile field, which the base class reads and writes during lookup and request handling.
 */
package ru.valvonex.framework.model.api;

import ru.valvonex.framework.model.value.VersionInfo;

public class VersionInfoHolder extends BaseVersionInfoProvider {
    private volatile VersionInfo mVersionInfo;

    private final int mAppVersion;

    public VersionInfoHolder(final int appVersion) {
        mAppVersion = appVersion;
    }

    @Override
    protected int getAppVersion() {
        return mAppVersion;
    }

    @Override
    protected VersionInfo getVersionInfo() {
        return mVersionInfo;
    }

    @Override
    protected void setVersionInfo(final VersionInfo versionInfo) {
        mVersionInfo = versionInfo;
    }
}
