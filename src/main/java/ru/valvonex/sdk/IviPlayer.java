package ru.valvonex.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Интерфейс для работы с плеером;
 */
public interface IviPlayer {

    /**
     * Состояния плеера
     */
    enum State {
        /**
         * Initial state, and the state after stop.
         */
        STOPPED,
        PREPARING,
        PLAYING,
        PAUSED
    }

	/**
	 * Остановить проигрывание;
	 */
	void stop();
	
	/**
	 * Перейти на позицию;
	 */
	void seekTo(int timeMs);
	
	/**
	 * Запуск проигрывания;
	 * 
	 * @param contentId ID контента
	 * @param watchId ID запуска воспроизведения
	 * @param timeMs Начальная позиция
	 */
	void start(int contentId, String watchId, String from, String oldPartnerId, String search, int timeMs);
	
	/**
	 * Same as the six-argument start, with an added initial quality value passed as an int.
	 */
	void start(int contentId, String watchId, String from, String oldPartnerId, String search, int timeMs, int quality);

	State getState();
	
	/**
	 * Position in milliseconds, the same unit as seekTo and start.
	 */
	int getCurrentPosition();
	
	/**
	 * Duration in milliseconds, comparable with getCurrentPosition.
	 */
	int getDuration();

	/**
	 * Уведомляет плеер о паузе приложения;
	 */
	void onActivityPause();

	/**
	 * Уведомляет плеер о возобновлении работы приложения;
	 */
	void onActivityResume();

	/**
	 * Paired with onActivityStop; call both alongside the hosting activity's own lifecycle
	 * callbacks, as with onActivityPause and onActivityResume.
	 */
	void onActivityStart();

	void onActivityStop();

	/**
	 * Передали ли при {@link #start} ID трейлера;
	 */
	boolean isTrailer();

	/**
	 * Возобновить проигрывание;
	 */
	void resume();
	
	/**
	 * Приостановить проигрывание;
	 */
	void pause();

	/**
	 * Текущие языки озвучки;
	 */
	@Nullable
	IviPlayerLocalization[] getLocalizations();

	/**
	 * Текущий язык плеера;
	 */
	@NonNull
	IviPlayerLocalization getCurrentLocalization();

	/**
	 * Сменить язык;
	 */
	boolean setCurrentLocalization(IviPlayerLocalization localization);

	/**
	 * Текущие языки субтитров;
	 */
	@Nullable
	IviPlayerTimedText[] getTimedTexts();

	/**
	 * Выбранные субтитры;
	 */
	@Nullable
	IviPlayerTimedText getCurrentTimedText();

	/**
	 * Сменить субтитры;
	 */
	boolean setCurrentTimedText(IviPlayerTimedText timedText);

	/**
	 * Текущее качество;
	 */
	@NonNull
	IviPlayerQuality getCurrentQuality();

	/**
	 * Сменить качество;
	 */
	boolean setCurrentQuality(IviPlayerQuality quality);

}
