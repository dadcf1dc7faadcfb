/*
 * Contract for obtaining VersionInfo through callbacks. OnVersionInfoListener receives either a
 * value or an error, together with the app version. Listeners can be registered for repeated
 * delivery or passed to getVersionInfo for a single request. Runner and Sender are nested
 * interfaces declared alongside it.
 */
package ru.valvonex.framework.model.api;

import android.support.annotation.NonNull;

import ru.valvonex.framework.model.Retrier;
import ru.valvonex.framework.model.value.VersionInfo;

public interface VersionInfoProvider {

    interface Runner {
        boolean runWithVersionInfo(OnVersionInfoListener listener);
    }

    interface Sender {
        <T> boolean sendModelMessage(final int appVersion, final T message);
    }

    interface OnVersionInfoListener {
        void onVersionInfo(final int appVersion, @NonNull final VersionInfo versionInfo);

        void onError(final int appVersion, @NonNull final Retrier.ErrorContainer errorContainer);
    }

    void registerOnVersionInfoListener(final OnVersionInfoListener listener);

    void unregisterOnVersionInfoListener(final OnVersionInfoListener listener);

    void getVersionInfo(final OnVersionInfoListener listener);
}
