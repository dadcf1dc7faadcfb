/*
 * Part of the ConnectSDK stand-in (see com.connectsdk.discovery.DiscoveryManager): listeners to a
 * device's state.
 */
package com.connectsdk.service.command;

public interface ServiceSubscription<T> {
    void removeListener(T listener);
}
