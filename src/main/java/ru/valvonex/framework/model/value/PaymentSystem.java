/*
 * Describes a payment method by its method code, key and title, and maps method codes to drawable
 * icons. The static map is filled once when the class loads. getPaymentResource looks a code up in
 * it and falls back to the purse icon for any code the map lacks.
 */
package ru.valvonex.framework.model.value;

import java.util.HashMap;
import java.util.Map;

import ru.valvonex.framework.R;

public class PaymentSystem extends BaseValue {

    public static final String METHOD_CARD = "card";
    public static final String METHOD_YANDEX = "yandex";
    public static final String METHOD_QIWI = "qiwi";
    public static final String METHOD_SMS = "sms";
    public static final String METHOD_PURSE = "purse";
    public static final String METHOD_IOS = "ios";
    public static final String METHOD_ANDROID = "android";

    private static final String METHOD = "method";
    private static final String TITLE = "title";
    private static final String KEY = "key";

    /**
     * This is the same drawable as the purse entry, so an unknown method and "purse" show the same
     * icon.
     */
    private static final int DEFAULT_METHOD_RESOURCE_ID = R.drawable.icon_dialog_purse;

    private static final Map<String, Integer> METHOD_TO_RESOURCE_ID_MAP = new HashMap<String, Integer>() {
        {
            put(METHOD_PURSE, R.drawable.icon_dialog_purse);
            put(METHOD_SMS, R.drawable.icon_dialog_sms);
            put(METHOD_IOS, R.drawable.icon_dialog_ios);
            put(METHOD_ANDROID, R.drawable.icon_dialog_android);
            put(METHOD_CARD, R.drawable.icon_dialog_card);
            put(METHOD_YANDEX, R.drawable.icon_dialog_yandex);
            put(METHOD_QIWI, R.drawable.icon_dialog_qiwi);
        }
    };

    @Value(jsonKey = METHOD)
    public String method;

    @Value(jsonKey = KEY)
    public String key;

    @Value(jsonKey = TITLE)
    public String title;

    /**
     * Пустой конструктор необходим для BaseValue
     */
    public PaymentSystem() {
    }

    public PaymentSystem(String method, String title) {
        this.method = method;
        this.title = title;
    }

    /**
     * Возвращает локальный ID ресурса (например: R.drawable.icon_xxx)
     */
    public static int getPaymentResource(String method) {
        // HashMap.get returns null for a missing or null key, and that selects the default. For
        // example, "card" gives icon_dialog_card and "unknown" gives icon_dialog_purse.
        final Integer id = METHOD_TO_RESOURCE_ID_MAP.get(method);
        return (id != null) ? id : DEFAULT_METHOD_RESOURCE_ID;
    }

}
