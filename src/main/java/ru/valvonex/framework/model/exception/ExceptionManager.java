/*
 * Dispatches caught exceptions to a set of registered handlers, one handler per concrete class. It
 * is a lazily created singleton whose constructor registers the Crashlytics and Groot handlers.
 * Each handleException overload builds an optional Bundle and funnels into the four-argument
 * version, which calls every handler in registration order. The Bundle keys defined here are the
 * ones BaseExceptionHandler reads back when it builds its text.
 */
package ru.valvonex.framework.model.exception;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.utils.CrashlyticsExceptionHandler;
import ru.valvonex.framework.utils.GrootExceptionHandler;

public class ExceptionManager implements ExceptionHandler {

    public static final String MESSAGE = "message";
    public static final String DETAIL_MESSAGE = "detail_message";
    public static final String CONTENT_ID = "content_id";
    public static final String IS_VIDEO = "is_video";

    /**
     * Keyed by the handler's runtime class, so registering a second instance of the same class
     * replaces the first. LinkedHashMap keeps the first registration's position, so dispatch order
     * stays stable.
     */
    private final Map<Class<?>, ExceptionHandler> mHandlers = new LinkedHashMap<Class<?>, ExceptionHandler>();

    private static volatile ExceptionManager sInstance;
    private static final Object sLock = new Object();

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the inner check stops two threads from each creating one.
     */
    public static ExceptionManager getInstance() {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new ExceptionManager();
                }
            }
        }
        return sInstance;
    }

    protected ExceptionManager() {
        registerHandler(new CrashlyticsExceptionHandler());
        registerHandler(new GrootExceptionHandler());
    }

    public void registerHandler(ExceptionHandler handler) {
        if (handler != null) {
            mHandlers.put(handler.getClass(), handler);
        }
    }

    public void unregisterHandler(ExceptionHandler handler) {
        if (handler != null) {
            mHandlers.remove(handler.getClass());
        }
    }

    /**
     * Removes by exact key, so it only matches a handler registered under that very class and not
     * its subclasses.
     */
    public void unregisterHandler(Class<ExceptionHandler> clazz) {
        mHandlers.remove(clazz);
    }

    @Override
    public void handleException(@NonNull Throwable t, int appVersion, int subsiteId, @Nullable Bundle data) {
        // Handlers run one after another on the caller's thread. An exception thrown by one
        // handler stops the remaining ones.
        for (Map.Entry<Class<?>, ExceptionHandler> h : mHandlers.entrySet()) {
            h.getValue().handleException(t, appVersion, subsiteId, data);
        }
    }

    public void handleException(Throwable t, int appVersion, int subsiteId) {
        handleException(t, appVersion, subsiteId, (Bundle) null);
    }

    public void handleException(Throwable t, int appVersion, int subsiteId, String message) {
        Bundle params = buildContentInfoParams(message, null);
        handleException(t, appVersion, subsiteId, params);
    }

    public void handleException(Throwable t, int appVersion, int subsiteId, String message, ShortContentInfo contentInfo) {
        Bundle params = buildContentInfoParams(message, contentInfo);
        handleException(t, appVersion, subsiteId, params);
    }

    /**
     * MESSAGE always holds the fixed default text. The caller's message goes under DETAIL_MESSAGE
     * only when it is non-empty. For example, message "x" with no content info gives {message:
     * default, detail_message: "x"}.
     */
    private static Bundle buildContentInfoParams(String message, ShortContentInfo contentInfo) {
        Bundle params = new Bundle();
        params.putString(MESSAGE, "Player default message");
        if (!TextUtils.isEmpty(message)) {
            params.putString(DETAIL_MESSAGE, message);
        }
        if (contentInfo != null) {
            params.putInt(CONTENT_ID, contentInfo.id);
            params.putBoolean(IS_VIDEO, contentInfo.isVideo);
        }
        return params;
    }
}
