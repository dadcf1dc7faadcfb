package ru.valvonex.framework.utils;

/**
 * Enum items identified by a string token with a fallback element.
 */
public interface TokenizedEnum<E extends Enum<E>> {
    /**
     * Токен элемента
     * @return Токен
     */
    String getToken();

    /**
     * Значение элемента по умолчанию
     * @return Значение по умолчанию
     */
    E getDefault();
}
