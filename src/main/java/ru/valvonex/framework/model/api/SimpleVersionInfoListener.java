/*
 * Base listener that leaves onVersionInfo to subclasses and by default only passes errors to L.e.
 */
package ru.valvonex.framework.model.api;

import android.support.annotation.NonNull;

import ru.valvonex.framework.model.Retrier;
import ru.valvonex.framework.utils.L;

public abstract class SimpleVersionInfoListener implements VersionInfoProvider.OnVersionInfoListener {
    @Override
    public void onError(final int appVersion, @NonNull final Retrier.ErrorContainer errorContainer) {
        L.e(errorContainer);
    }
}
