/*
 * Sends an exception report through GrootHelper as a GrootException holding the app version,
 * subsite id and the details built from the bundle.
 */
package ru.valvonex.framework.utils;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import ru.valvonex.framework.model.exception.BaseExceptionHandler;
import ru.valvonex.framework.model.groot.GrootException;
import ru.valvonex.framework.model.groot.GrootHelper;

public class GrootExceptionHandler extends BaseExceptionHandler {
	@Override
	public void handleException(@NonNull Throwable exception, int appVersion, int subsiteId, @Nullable Bundle bundle) {
		final String details = prepareDetails(bundle);
		// Only the details text is sent, not the throwable, and nothing is tracked when the
		// details are null or empty.
		if (!TextUtils.isEmpty(details)) {
			GrootHelper.trackGroot(new GrootException(appVersion, subsiteId, details));
		}
	}
}
