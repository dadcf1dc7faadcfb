/*
 * Reports an exception to Crashlytics after writing device parameters. When prepareDetails gives
 * non-null details, the exception is wrapped in a new Throwable with those details as its message
 * and the original as its cause.
 */
package ru.valvonex.framework.utils;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.zendevia.asyncmvp.core.Presenter;

import ru.valvonex.framework.model.exception.BaseExceptionHandler;

public class CrashlyticsExceptionHandler extends BaseExceptionHandler {

    @Override
    public void handleException(@NonNull Throwable e, int appVersion, int subsiteId, @Nullable Bundle bundle) {
        // This call is outside the try blocks, so an exception here still reaches the caller.
        BaseUtils.writeCrashlyticsDeviceParameters(Presenter.getInst().getApplicationContext());
        final String details = prepareDetails(bundle);
        if (details != null) {
            try {
                Crashlytics.logException(new Throwable(details, e));
            } catch (Exception crashlyticsEx) {
                // Just swallow any exception while writing metrics
            }
        } else {
            try {
                Crashlytics.logException(e);
            } catch (Exception crashlyticsEx) {
                // Just swallow any exception while writing metrics
            }
        }
    }

}
