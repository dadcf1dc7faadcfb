/*
 * Part of the ConnectSDK stand-in (see com.connectsdk.discovery.DiscoveryManager): what a device
 * launched.
 */
package com.connectsdk.service.sessions;

import com.connectsdk.service.capability.listeners.ResponseListener;

public interface LaunchSession {
    void close(ResponseListener<Object> listener);
}
