/*
 * Reruns registration with the stored sender id whenever the instance ID token is refreshed.
 */
package ru.valvonex.framework.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GcmTokenRefreshListenerService extends InstanceIDListenerService
{

	@Override
	public void onTokenRefresh()
	{
		GcmHelper.register(GcmTokenRefreshListenerService.this);
	}

}
