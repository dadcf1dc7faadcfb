/*
 * Part of the ConnectSDK stand-in (see com.connectsdk.discovery.DiscoveryManager): the Chromecast
 * protocol.
 */
package com.connectsdk.service;

public class CastService extends DeviceService {
    public CastService() {
        super("Chromecast");
    }
}
