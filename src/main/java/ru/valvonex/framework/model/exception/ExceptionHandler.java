/*
 * Contract for anything that receives a caught exception, with app version, subsite and optional
 * extra data.
 */
package ru.valvonex.framework.model.exception;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface ExceptionHandler {
    void handleException(@NonNull Throwable t, int appVersion, int subsiteId, @Nullable Bundle data);
}
