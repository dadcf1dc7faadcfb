package ru.valvonex.framework.model.value;

/**
 * Outcome of classifying an error for a retrier. The ErrorCode type parameter and the field of the
 * same name are separate things.
 */
public class RetrierErrorDetails<ErrorCode> {

    /**
     * Известна ли нам данная ошибка или нет?
     */
    public final boolean IsKnownError;

    /**
     * Ошибка.
     */
    public final ErrorCode ErrorCode;

    /**
     * Надо ли сейчас прервать выполнение?
     * Актуально только, если ошибка неизвестна. Возвращаемое значение зависит от критичности ошибки.
     */
    public final boolean BreakIsNeeded;

    /**
     * breakIsNeeded is meaningful only when isKnownError is false.
     */
    public RetrierErrorDetails(boolean isKnownError, ErrorCode errorCode, boolean breakIsNeeded) {
        IsKnownError = isKnownError;
        ErrorCode = errorCode;
        BreakIsNeeded = breakIsNeeded;
    }

}
