/*
 * Part of the ConnectSDK stand-in (see com.connectsdk.discovery.DiscoveryManager).
 */
package com.connectsdk.service.capability.listeners;

import com.connectsdk.service.command.ServiceCommandError;

public interface ErrorListener {
    void onError(ServiceCommandError error);
}
