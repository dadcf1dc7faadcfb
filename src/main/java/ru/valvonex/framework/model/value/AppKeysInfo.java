/*
 * Maps an integer app_version and three strings, k1, k2 and key, each from the JSON key held in
 * its constant.
 */
package ru.valvonex.framework.model.value;

public class AppKeysInfo {

    private static final String APP_VERSION = "app_version";
    private static final String K1 = "k1";
    private static final String K2 = "k2";
    private static final String KEY = "key";

    @Value(jsonKey = APP_VERSION)
    public int app_version;

    @Value(jsonKey = K1)
    public String k1;

    @Value(jsonKey = K2)
    public String k2;

    @Value(jsonKey = KEY)
    public String key;
}
