/*
 * ContextWrapper that carries the app version, VersionInfo and a typed data payload alongside a
 * base context, all as final public fields. fork makes a sibling over the same base context with
 * new data of any type, keeping both version fields.
 */
package ru.valvonex.framework.model;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.valvonex.framework.model.value.VersionInfo;

public class IviContext<T> extends ContextWrapper {
    public final int AppVersion;
    public final VersionInfo VersionInfo;
    public final T Data;

    public IviContext(@NonNull Context base, int appVersion, @NonNull VersionInfo versionInfo, @Nullable T data) {
        super(base);
        AppVersion = appVersion;
        VersionInfo = versionInfo;
        Data = data;
    }

    public <D> IviContext<D> fork(D data) {
        IviContext<D> iviContext = new IviContext<D>(getBaseContext(), AppVersion, VersionInfo, data);
        return iviContext;
    }
}
