/*
 * Keeps one set of request signature keys per API version in a static map shared by the whole
 * process. Registering a version again replaces its keys, and looking up an unregistered version
 * returns null.
 */
package ru.valvonex.framework.model;

import java.util.HashMap;
import java.util.Map;

import ru.valvonex.framework.model.value.RequestSignatureKeys;

/**
 * Класс, хранящий ключи подписи запросов
 */
public class RequestSignatureKeysHolder {
    private static final Map<Integer, RequestSignatureKeys> KEYS_MAP = new HashMap<>();

    public static void registerKeys(final int api_version, final String param, final String key1, final String key2) {
        KEYS_MAP.put(api_version, new RequestSignatureKeys(param, key1, key2));
    }

    public static RequestSignatureKeys getKeys(final int api_version) {
        return KEYS_MAP.get(api_version);
    }

}
