package ru.valvonex.sdk;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Фабрика плеера;
 */
@SuppressWarnings("unused")
public final class IviPlayerFactory {

    /**
     * Создание плеера;
     *
     * @param mActivity       Текущая активити
     * @param playerLayout    Layout плеера, не может быть null
     * @param colorBackground Цвет фона заставки перед плеером
     * @param playerListener  Слушатель событий плеера
     * @return {@link IviPlayer}
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public static IviPlayer getPlayer(Activity mActivity, FrameLayout playerLayout, int colorBackground, IviPlayerListener playerListener) {
        // Checked here so that a null layout fails at once with a clear message.
        if (playerLayout == null) {
            throw new IllegalArgumentException("playerLayout must not be null!");
        }
        return new IviPlayerImpl(mActivity, playerLayout, colorBackground, playerListener);
    }

    /**
     * Создание плеера без указания цвета фона заставки;
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public static IviPlayer getPlayer(Activity mActivity, FrameLayout playerLayout, IviPlayerListener playerListener) {
        if (playerLayout == null) {
            throw new IllegalArgumentException("playerLayout must not be null!");
        }
        // Passing null as the background means no splash color is set; this works only because the
        // constructor takes a nullable Integer.
        return new IviPlayerImpl(mActivity, playerLayout, null, playerListener);
    }

}
