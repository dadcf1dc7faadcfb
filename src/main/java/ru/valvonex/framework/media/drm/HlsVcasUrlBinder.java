/*
 * Binds HlsVcas content by delegating to BaseRequester.vcasBind with the app version, device id,
 * GMT offset and session. It returns that PlayerError as is, and JSON or IO exceptions pass
 * through to the caller.
 */
package ru.valvonex.framework.media.drm;

import java.io.IOException;

import org.json.JSONException;

import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.model.api.BaseRequester;
import ru.valvonex.framework.utils.L;

public class HlsVcasUrlBinder implements UrlBinder {
	@Override
	public PlayerError bindUrl(int appVersion, String url, String deviceId, int gmtOffset, String session) throws JSONException, IOException {
		PlayerError result;
		L.dTag("Bind", "Binding url \"", url, "\" for VCAS");
		result = BaseRequester.vcasBind(appVersion, deviceId, gmtOffset, session);
		return result;
	}
}
