/*
 * Detects the return to the site's own host carrying a "#sessid=" marker and reports the text
 * after it as the session id for service 2. Every other URL returns false.
 */
package ru.valvonex.framework.social;

import android.app.Dialog;
import android.net.Uri;

import ru.valvonex.framework.utils.L;

public class TwitterRetriever extends TokenRetriever {

	public TwitterRetriever(Dialog dialog, AuthDialog.OnLogin onLogin) {
		super(dialog, onLogin);
	}

	@Override
	public boolean isNeedUrl(String url) {
		boolean result = false;
		try {
			// The host is compared ignoring case. Example: a URL ending "/#sessid=abc" on that
			// host gives sid "abc". Any exception is logged and yields false.
			if (url.contains("#sessid=") && "music.example".equalsIgnoreCase(Uri.parse(url).getHost())) {
				L.e("twitter url=", url);
				String session_id = url.split("#sessid=")[1];
				Service service = new Service();
				service.sid = session_id;
					onLogin.onLogin(2, service);
				result = true;
			}
		} catch (Exception e) {
			L.e("error", e);
		}

		return result;
	}

	@Override
	public String getAuthUrl() {
		return "http://music.example/auth/twitter/?host=http://music.example/&ref=app&cookie=1";
	}

}
