/*
 * Runs a who-am-I check against the API through a RequestRetrier, either asynchronously with a
 * callback or blocking on a worker thread. Both entry points build a fresh retrier for each call.
 * Each attempt calls BaseRequester.checkWhoAmI, and the retrier stops trying once the region is
 * reported as unavailable, yielding no result.
 */
package ru.valvonex.framework.model.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.Pair;

import ru.valvonex.framework.model.RequestRetrier;
import ru.valvonex.framework.model.Retrier;
import ru.valvonex.framework.model.value.WhoAmI;

public class IpValidator {
    private static RequestRetrier<WhoAmI> buildRequestRetrier(final int baseAppVersion) {
        return new RequestRetrier<WhoAmI>() {

            @Nullable
            @Override
            protected WhoAmI doTrying(@NonNull MapiErrorContainer mapiErrorContainer) throws Exception {
                WhoAmI whoAmI = BaseRequester.checkWhoAmI(baseAppVersion, mapiErrorContainer);
                // no point in retrying when the region is blocked
                if (mapiErrorContainer.getErrorCode() == BaseRequester.MapiError.APP_UNAVAILABLE_FOR_THIS_REGION) {
                    stopTrying();
                    whoAmI = null;
                }
                return whoAmI;
            }
        };
    }

    public static void validate(final int baseAppVersion,
                                final Retrier.OnPostExecuteListener<WhoAmI, RequestRetrier.MapiErrorContainer> whoAmICheckListener) {
        buildRequestRetrier(baseAppVersion).startAsync(whoAmICheckListener);
    }

    @WorkerThread
    public static Pair<WhoAmI, RequestRetrier.MapiErrorContainer> validateSync(final int baseAppVersion) {
        final RequestRetrier<WhoAmI> requestRetrier = buildRequestRetrier(baseAppVersion);
        final WhoAmI whoAmI = requestRetrier.start();
        // A non-null WhoAmI comes back with a null error. Otherwise the pair holds null and the
        // retrier's error container, so callers test the first element to tell success from
        // failure.
        return whoAmI != null
                ? new Pair<WhoAmI, RequestRetrier.MapiErrorContainer>(whoAmI, null)
                : new Pair<WhoAmI, RequestRetrier.MapiErrorContainer>(null, requestRetrier.getErrorContainer());
    }

    public static class InvalidIpException extends Exception {
        
    }
}
