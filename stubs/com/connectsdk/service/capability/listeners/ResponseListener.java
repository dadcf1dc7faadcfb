/*
 * Part of the ConnectSDK stand-in (see com.connectsdk.discovery.DiscoveryManager): the answer to a
 * command.
 */
package com.connectsdk.service.capability.listeners;

public interface ResponseListener<T> extends ErrorListener {
    void onSuccess(T object);
}
