/*
 * Part of the ConnectSDK stand-in (see DiscoveryManager): the capabilities a found device must
 * have.
 */
package com.connectsdk.discovery;

import java.util.Arrays;
import java.util.List;

public class CapabilityFilter {
    final List<String> capabilities;

    public CapabilityFilter(final String... capabilities) {
        this.capabilities = Arrays.asList(capabilities);
    }
}
