package ru.valvonex.framework.social;

import android.app.Dialog;
import android.net.Uri;
import android.webkit.WebView;

import ru.valvonex.framework.model.api.RequestBuilder;
import ru.valvonex.framework.utils.BaseConstants;

public class FacebookRetriever extends TokenRetriever {

	/**
	 * Throttle window: a second success redirect 10 s after the first still returns true, which
	 * closes the dialog, but does not call onLogin again.
	 */
	private static final long LOGIN_INTERVAL_MILLIS = 30000;
	/**
	 * Starting at 0 means the first success always passes, because the current time is far more
	 * than 30000 ms past the epoch.
	 */
	private long lastLoginTime = 0;

	public FacebookRetriever(Dialog dialog, AuthDialog.OnLogin onLogin) {
		super(dialog, onLogin);
	}

	@Override
	public boolean isNeedUrl(String url) {
		boolean result = false;
		if (url.startsWith("fbconnect://success")) {
			String fragment = Uri.parse(url).getFragment();
			// A success URL without a fragment returns false, so the dialog stays open.
			if (fragment != null) {
				result = true;
				QueryStringParser fragmentParser = new QueryStringParser(Uri.parse(url).getFragment());
				Service service = new Service();
				String token = fragmentParser.getQueryParamValue("access_token");
				service.setToken(token);
				long timeInterval = System.currentTimeMillis() - lastLoginTime;
				if (timeInterval > LOGIN_INTERVAL_MILLIS) {
					lastLoginTime = System.currentTimeMillis();
					onLogin.onLogin(1, service);
				}
			}
		}

		return result;
	}


	@Override
    public  String getAuthUrl() {
		RequestBuilder rb = new RequestBuilder();
			rb.putParam("display", "touch");
			rb.putParam("scope", "");
			rb.putParam("client_id", BaseConstants.FACEBOOK_APP_ID);
			rb.putParam("redirect_uri", "fbconnect://success");
			rb.putParam("type", "user_agent");
		return "https://m.facebook.com/dialog/oauth" + rb.build();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		view.loadUrl(JAVASCRIPT_FUNCTION);
	}
}
