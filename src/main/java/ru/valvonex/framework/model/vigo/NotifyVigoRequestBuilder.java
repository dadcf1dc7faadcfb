package ru.valvonex.framework.model.vigo;

import android.net.TrafficStats;

import java.util.TimeZone;

/**
 * Builds one notify request for a single playback event. Every value is captured when the object
 * is constructed, so a builder queued for later still reports the moment the event happened.
 */
public class NotifyVigoRequestBuilder extends BaseVigoRequestBuilder {
	private static final String NOTIFY_URL = "http://api.vigo.ru/uxzoom/1/notify";


	//Параметры конкретного воспроизведения видеопотока.
	//• Идентификатор сессии воспроизведения.
	private static final String PARAM_WID = "wid";
	//• Длительность ролика в секундах. Передаётся только если больше нуля.
	private static final String PARAM_CONTENT_DURATION = "duration";
	//• Качество видео.
	private static final String PARAM_CONTENT_QUALITY = "quality";
	//• Битрейт видео.
	private static final String PARAM_CONTENT_BITRATE = "bitrate";


	//Параметры события. Разделитель внутри набора — символ «,».

	//• ?type – тип события.
	private static final String PARAM_EVENT_TYPE = "type";
	//• ?pos — текущая позиция в секундах с начала ролика;
	private static final String PARAM_EVENT_POS = "pos";
	//• ?ts – время события в миллисекундах;
	private static final String PARAM_EVENT_TS = "ts";
	//• ?tz - смещение временной зоны относительно GMT в секундах, например, для GMT-8 — отрицательное число, а для GMT+8 — положительное число.
	private static final String PARAM_EVENT_TZ = "tz";
	//• ?seq — счётчик порядка прихода событий. Принимает значения 1, 2, 3, . . .
	private static final String PARAM_EVENT_SEQ = "seq";
	//• ?bytes — общее число принятых устройством байт.
	private static final String PARAM_EVENT_BYTES = "bytes";

	//• ?buffer - процент накопленного буфера.
	private static final String PARAM_EVENT_BUFFER = "buffer";

	//• ?load_state — содержит значение buffering во время торможения и не сообщается в противном случае.
	private static final String PARAM_EVENT_LOAD_STATE = "load_state";
	/**
	 * The only value ever sent for load_state. When the player is not buffering, the parameter is
	 * left out entirely.
	 */
	private static final String LOAD_STATE_BUFFERING = "buffering";

	//• ?buf_num – число буферизаций (торможений), прошедших с начала воспроизведения;
	private static final String PARAM_EVENT_BUF_NUM = "buf_num";
	//• ?buf_time – длительность последней буферизации в миллисекундах.
	private static final String PARAM_EVENT_BUF_TIME = "buf_time";


	private final int mSessionId;
	private final VigoQuality mQuality;
	private final Integer mBitrate;
	private final int mSequence;
	private final long mTimestamp;
	private final int mTimezoneBias;
	private final float mDuration;
	private final float mPosition;
	private final VigoEventType mEventType;
	private final int mBufferPercentage;
	private final boolean mIsBuffering;
	private final long mBytes;
	private final Integer mBufferingCount;
	private final Long mLastBufferingTime;

	/**
	 * Short form with no buffering flag and no buffering counters. buf_num and buf_time are passed
	 * as null here.
	 */
	public NotifyVigoRequestBuilder(VigoParamsEncoder paramsEncoder, int sessionId,
									int sequence, VigoQuality quality, Integer bitrate,
									float duration, float position, 
									VigoEventType eventType, int bufferPercentage) {
		this(paramsEncoder, sessionId, sequence, quality, bitrate, duration, position, eventType, bufferPercentage, false, null, null);
	}

	public NotifyVigoRequestBuilder(VigoParamsEncoder paramsEncoder, int sessionId,
									int sequence, VigoQuality quality, Integer bitrate,
									float duration, float position, 
									VigoEventType eventType, int bufferPercentage, boolean isBuffering) {
		this(paramsEncoder, sessionId, sequence, quality, bitrate, duration, position, eventType, bufferPercentage, isBuffering, null, null);
	}

	/**
	 * Full constructor. The timestamp, timezone and received-bytes counter are read here, not when
	 * the request is built.
	 */
	public NotifyVigoRequestBuilder(VigoParamsEncoder paramsEncoder, int sessionId,
									int sequence, VigoQuality quality, Integer bitrate,
									float duration, float position, 
									VigoEventType eventType, int bufferPercentage, boolean isBuffering,
									Integer bufferingCount, Long lastBufferingTime) {
		super(paramsEncoder);
		mSessionId = sessionId;
		mSequence = sequence;
		mQuality = quality;
		mBitrate = bitrate;
		mTimestamp = System.currentTimeMillis();
		TimeZone timeZone = TimeZone.getDefault();
		// TimeZone.getOffset returns milliseconds and includes daylight saving time at mTimestamp.
		// Dividing by 1000 gives seconds, so GMT+3 gives 10800. Zero is used if no default zone is
		// available.
		mTimezoneBias = timeZone != null ? timeZone.getOffset(mTimestamp) / 1000 : 0;
		mDuration = duration;
		mPosition = position;
		mEventType = eventType;
		mBufferPercentage = bufferPercentage;
		// This is the device-wide received-bytes total from TrafficStats, not the bytes for this
		// stream.
		mBytes = TrafficStats.getTotalRxBytes();
		mIsBuffering = isBuffering;
		mBufferingCount = bufferingCount;
		mLastBufferingTime = lastBufferingTime;
	}

	@Override
	protected String getRequestUrl() {
		return NOTIFY_URL;
	}

	@Override
	protected void prepareCustomParams(StringBuilder builder) throws Exception {
		// The session id goes out as a plain parameter. The content and event sets are each joined
		// with "," and then passed through the encoder.
		addParam(builder, PARAM_WID, mSessionId, "&");
		addParam(builder, mParamsEncoder.encodeContentParams(buildContentParams()), "&");
		addParam(builder, mParamsEncoder.encodeEventParams(buildEventParams()), "&");
	}

	private String buildContentParams() {
		StringBuilder builder = new StringBuilder();
		// The duration is left out unless it is positive, so an unknown or zero length sends no
		// duration field.
		if (mDuration > 0.0) addParam(builder, PARAM_CONTENT_DURATION, mDuration, ",");
		addParam(builder, PARAM_CONTENT_QUALITY, mQuality, ",");
		// mQuality and mBitrate are handed to addParam even when null, because a session sets only
		// one of them.
		addParam(builder, PARAM_CONTENT_BITRATE, mBitrate, ",");
		return builder.toString();
	}

	private String buildEventParams() {
		StringBuilder builder = new StringBuilder();
		addParam(builder, PARAM_EVENT_TYPE, mEventType, ",");
		addParam(builder, PARAM_EVENT_SEQ, mSequence, ",");
		addParam(builder, PARAM_EVENT_TS, mTimestamp, ",");
		addParam(builder, PARAM_EVENT_TZ, mTimezoneBias, ",");
		addParam(builder, PARAM_EVENT_POS, mPosition, ",");
		addParam(builder, PARAM_EVENT_BUFFER, mBufferPercentage, ",");
		addParam(builder, PARAM_EVENT_BYTES, mBytes, ",");
		// mBufferingCount and mLastBufferingTime are handed to addParam even when null, as with
		// quality and bitrate.
		if (mIsBuffering) addParam(builder, PARAM_EVENT_LOAD_STATE, LOAD_STATE_BUFFERING, ",");
		addParam(builder, PARAM_EVENT_BUF_NUM, mBufferingCount, ",");
		addParam(builder, PARAM_EVENT_BUF_TIME, mLastBufferingTime, ",");
		return builder.toString();
	}
}
