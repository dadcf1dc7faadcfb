/*
 * Stand-in for Yandex AppMetrica Push (com.yandex:mobmetricapushlib), which no registry here
 * serves. A push service is not rebuilt: init only writes to the log.
 */
package com.yandex.metrica.push;

import android.content.Context;
import android.util.Log;

public final class YandexMetricaPush {
    private YandexMetricaPush() {
    }

    public static void init(Context context) {
        Log.i("YandexMetricaPush", "init " + context.getPackageName());
    }
}
