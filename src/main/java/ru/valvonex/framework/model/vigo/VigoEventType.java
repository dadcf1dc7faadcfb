package ru.valvonex.framework.model.vigo;

import android.text.TextUtils;

import junit.framework.Assert;

/**
 * toString returns the protocol token, which differs from the constant name, for example SEEK_TO
 * gives "seek".
 */
public enum VigoEventType {
	//	Start	—	Формируется в момент начала воспроизведения.
	PLAY("play"),
	//	End	—	Формируется при завершении воспроизведения.
	STOP("stop"),
	//	Pause	—	Формируется в момент постановки ролика на паузу.
	PAUSE("pause"),
	//	Resume	—	Формируется в момент возобновления воспроизведения ролика, находящегося на паузе.
	RESUME("resume"),
	//	Seek	—	Формируется при перемещении пользователем временного курсора.
	SEEK_TO("seek"),
	//	Bitrate change	—	Переключение битрейта ролика.
	BITRATE_CHANGE("bitrate_change"),
	//	HeartBeat	—	Формируется каждые 30 секунд во время воспроизведения.
	HEARTBEAT("heartbeat"),
	//	Start Buffering – Формируется при начале буферизации ролика.
	START_BUFFERING("buf_start"),
	//  End Buffering – Формируется при окончании буферизации ролика.
	END_BUFFERING("buf_stop");

	private final String mToken;

	VigoEventType(String token) {
		// Every event type must have a non-empty token, because that token is what gets sent as
		// type.
		Assert.assertFalse(TextUtils.isEmpty(token));
		mToken = token;
	}

	@Override
	public String toString() {
		return mToken;
	}
}
