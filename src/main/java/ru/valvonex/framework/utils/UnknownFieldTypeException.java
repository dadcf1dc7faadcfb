package ru.valvonex.framework.utils;

/**
 * A value field whose type the mappers can't read or write.
 */
public class UnknownFieldTypeException extends Exception {
    /**
     * A checked exception, so every caller of a mapper that throws it must handle or declare it.
     */
    public UnknownFieldTypeException(final String message) {
        super(message);
    }
}
