/*
 * Key-value string cache contract; reads can take a freshness window, and writes can attach a
 * group.
 */
package ru.valvonex.framework.model;

public interface ICache {

    String getCachedData(String key);

    String getCachedData(String key, long activeTime);

    void saveCachedData(String key, String cache);

    void saveCachedData(String key, String jsonResult, String group);
}
