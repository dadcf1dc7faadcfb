/*
 * Part of the ConnectSDK stand-in (see DiscoveryManager): the devices remembered between runs;
 * this one remembers none.
 */
package com.connectsdk.discovery;

public class ConnectableDeviceStore {
    public void removeAll() {
    }
}
