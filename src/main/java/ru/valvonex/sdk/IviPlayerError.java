/*
 * Holds an immutable error value made of a category, a numeric code and a message. Shared
 * ready-made instances cover fixed cases. Because the constructors are package-private, new values
 * are built only inside this package, for example by the error factory.
 */
package ru.valvonex.sdk;

/**
 * Абстракция ошибок из всяких {@link org.json.JSONObject} и {@link ru.valvonex.framework.media.PlayerError};
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class IviPlayerError {

    // Built with the one-argument constructor, so its code is 0 and its message is the text
    // "UNKNOWN".
    public final static IviPlayerError UNKNOWN_ERROR = new IviPlayerError(ErrorType.UNKNOWN);
    // Every predefined error here has code 0, so tell them apart by reference or by message, not
    // by code.
    public final static IviPlayerError INVALID_LOCATION = new IviPlayerError(ErrorType.COMMON, 0, "Invalid location!");
    public final static IviPlayerError TRAILERS_FOR_CONTENT_IS_UNAVAILABLE = new IviPlayerError(ErrorType.CONTENT, 0, "Trailers for content is unavailable!");
    public final static IviPlayerError CONTENT_FOR_CAST_IS_UNAVAILABLE = new IviPlayerError(ErrorType.CONTENT, 0, "Content for cast is unavailable!");
    public final static IviPlayerError CONTENT_FOR_CAST_CHECKING_FAILED = new IviPlayerError(ErrorType.CONTENT, 0, "Content for cast checking failed!");
    public final static IviPlayerError VIDEO_RELOADING_FAILED = new IviPlayerError(ErrorType.CONTENT, 0, "Video reloading failed!");
    public final static IviPlayerError PURCHASE_NEEDED = new IviPlayerError(ErrorType.CONTENT, 0, "Content must be purchased!");

    public enum ErrorType {

        /**
         * Нет ошибки
         */
        NONE,
        /**
         * Неизвестная ошибка
         */
        UNKNOWN,
        /**
         * Общие ошибки
         */
        COMMON,
        /**
         * От MAPI
         */
        MAPI,
        /**
         * Из JSON RPC
         */
        JSON_RPC,
        /**
         * Из работы с контентом
         */
        CONTENT,
        /**
         * Из работы с плеером
         */
        PLAYER

    }

    // Each field is set once in the constructor and can't change afterwards, so one instance can
    // be shared freely.
    public final ErrorType Type;
    public final String Message;
    public final int Code;

    IviPlayerError(ErrorType type) {
        // Delegates with code 0 and the constant's name as the message; for example,
        // ErrorType.PLAYER gives the message "PLAYER".
        this(type, 0, type.name());
    }

    IviPlayerError(ErrorType type, int code, String message) {
        this.Type = type;
        this.Code = code;
        this.Message = message;
    }

}
