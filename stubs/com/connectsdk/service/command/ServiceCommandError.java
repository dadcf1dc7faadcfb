/*
 * Part of the ConnectSDK stand-in (see com.connectsdk.discovery.DiscoveryManager): a command a
 * device did not do.
 */
package com.connectsdk.service.command;

public class ServiceCommandError extends Error {
    private final int mCode;
    private final Object mPayload;

    public ServiceCommandError(final int code, final String message, final Object payload) {
        super(message);
        mCode = code;
        mPayload = payload;
    }

    public int getCode() {
        return mCode;
    }

    public Object getPayload() {
        return mPayload;
    }
}
