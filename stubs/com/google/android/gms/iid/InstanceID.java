/*
 * Stand-in for Google's instance ID (play-services-iid), which no registry here serves. A push
 * registration service is not rebuilt: as on a device without Google Play services, no token is
 * given.
 */
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;

public class InstanceID {
    private InstanceID() {
    }

    public static InstanceID getInstance(final Context context) {
        return new InstanceID();
    }

    public String getToken(final String authorizedEntity, final String scope) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
