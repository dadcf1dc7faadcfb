/*
 * Fetches a GCM token for a sender id on the IntentService worker thread and saves it through
 * GcmHelper. When the token is non-empty it also sends view message 6304 through Presenter.
 */
package ru.valvonex.framework.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.iid.InstanceID;
import com.zendevia.asyncmvp.core.Presenter;

import java.io.IOException;

import ru.valvonex.framework.utils.L;

public class GcmTokenRefreshService extends IntentService
{

	private final static String	TAG	= GcmTokenRefreshService.class.getSimpleName();
	
	public GcmTokenRefreshService()
	{
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// A sender id in the intent replaces the stored one. A missing or empty id falls back to
		// the one saved by an earlier call.
		String senderId = intent != null ? intent.getStringExtra(GcmConstants.KEY_GCM_SENDER_ID) : null;
		if (!(TextUtils.isEmpty(senderId)))
		{
			GcmHelper.putSenderId(senderId);
		}
		else
		{
			senderId = GcmHelper.getSenderId();
		}

		// With no sender id from either source, no token is requested.
		if (!TextUtils.isEmpty(senderId))
		{
			InstanceID instanceID = InstanceID.getInstance(this);
			if (instanceID != null)
			{
				try
				{
					String gcmToken = instanceID.getToken(senderId, "GCM");
					L.d(TAG, "GCM token received");
					GcmHelper.putToken(gcmToken);
					if(!TextUtils.isEmpty(gcmToken))
					{
						Presenter.getInst().sendViewMessage(6304);
					}
				}
				catch (IOException e)
				{
					// The exception is only logged, and the stored token keeps its old value.
					L.ee(e);
				}
			}
		}
	}
}
