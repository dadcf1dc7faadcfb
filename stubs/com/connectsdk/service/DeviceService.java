/*
 * Part of the ConnectSDK stand-in (see com.connectsdk.discovery.DiscoveryManager): a protocol a
 * device speaks.
 */
package com.connectsdk.service;

public class DeviceService {
    public enum PairingType {
        NONE, FIRST_SCREEN, PIN_CODE
    }

    private final String mServiceName;

    public DeviceService(final String serviceName) {
        mServiceName = serviceName;
    }

    public String getServiceName() {
        return mServiceName;
    }
}
