/*
 * Broadcasts a pause command that music players listening for this action may act on; a null
 * context fails the assertion first.
 */
package ru.valvonex.framework.utils;

import android.content.Context;
import android.content.Intent;

import junit.framework.Assert;

public class MediaUtils {
    /**
     * Приостанавливает воспроизведение в сторонних плеерах
     */
    public static void pauseExternalMusic(Context context) {
        Assert.assertNotNull(context);
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        context.sendBroadcast(i);
    }
}
