/*
 * Shared base for CPA providers. It keeps the deeplink scheme from init, and the public
 * getDeeplink and getReferer drop null listeners before handing off to the subclass's inner
 * methods. Subclasses also get helpers to read a payload and notify a listener, to test whether a
 * click hit is too old, and to give a scheme-less deeplink the app's scheme.
 */
package ru.valvonex.framework.model.cpa;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;

import org.json.JSONObject;

import ru.valvonex.framework.model.value.Nullable;
import ru.valvonex.framework.model.value.VersionInfo;

abstract class BaseCpaProvider
        implements CpaProvider {
    private String mDeeplinkScheme;
    private static final long DEFAULT_HIT_LIFE_TIME = 24 * 60 * 60 * 1000; // 1 день

    @Override
    public void init(final Application application, final String deeplinkScheme) {
        mDeeplinkScheme = deeplinkScheme;
    }

    protected void readDeeplinkAndNotify(final VersionInfo versionInfo, final JSONObject data, final OnDeeplinkListener listener) {
        listener.onDeeplink(readDeeplink(versionInfo, data));
    }

    @Override
    public final void getDeeplink(final VersionInfo versionInfo, final OnDeeplinkListener listener) {
        if (listener != null) getDeeplinkInner(versionInfo, listener);
    }

    protected <R extends Nullable> void readRefererAndNotify(final VersionInfo versionInfo, final JSONObject data, final OnRefererListener<R> listener, final Class<R> cls) {
        R result = readReferer(versionInfo, data, cls);
        // A referer that is missing or reports isNull() reaches the listener as null, so listeners
        // handle one empty case.
        result = (result == null || result.isNull()) ? null : result;
        listener.onReferer(result);
    }

    @Override
    public final <R extends Nullable> void getReferer(final VersionInfo versionInfo, final OnRefererListener<R> listener, final Class<R> cls) {
        if (listener != null) getRefererInner(versionInfo, listener, cls);
    }

    /**
     * A hitTime of 0 counts as expired. Otherwise the lifetime is hit_lifetime hours, or one day
     * (86,400,000 ms) when versionInfo is null or hit_lifetime is -1. For example, hit_lifetime 2
     * gives 7,200,000 ms, and a hit exactly that old is still valid.
     */
    protected boolean isHitExpired(VersionInfo versionInfo, long hitTime) {
        if (hitTime != 0) {
            final long millis = (versionInfo != null && versionInfo.hit_lifetime != -1) ? (long) (versionInfo.hit_lifetime * DateUtils.HOUR_IN_MILLIS) : DEFAULT_HIT_LIFE_TIME;
            return !((System.currentTimeMillis() - hitTime) <= millis);
        }
        return true;
    }

    protected String normalizeDeeplink(final String deeplink) {
        String result = null;
        if (!TextUtils.isEmpty(deeplink)) {
            final Uri uri = Uri.parse(deeplink);
            if (uri.getScheme() == null) {
                // Без схемы: подставляем схему приложения.
                if (!TextUtils.isEmpty(mDeeplinkScheme)) {
                    result = mDeeplinkScheme + deeplink;
                }
            } else {
                // Схема уже есть
                result = deeplink;
            }
        }
        return result;
    }

    protected abstract String readDeeplink(final VersionInfo versionInfo, final JSONObject data);

    protected abstract void getDeeplinkInner(final VersionInfo versionInfo, final OnDeeplinkListener listener);

    protected abstract <R extends Nullable> R readReferer(final VersionInfo versionInfo, final JSONObject data, final Class<R> cls);

    protected abstract <R extends Nullable> void getRefererInner(final VersionInfo versionInfo, final OnRefererListener<R> listener, final Class<R> cls);
}
