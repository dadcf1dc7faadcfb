/*
 * Part of the instance ID stand-in (see InstanceID): the service Google Play services would tell
 * of a new token. Here nothing tells it.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class InstanceIDListenerService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
