/*
 * Builds the VK implicit-flow authorize URL and parses access_token and user_id out of the
 * redirect to blank.html, reporting them as service 0.
 */
package ru.valvonex.framework.social;

import android.app.Dialog;
import android.webkit.WebView;

import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.L;

public class VkontakteRetriever extends TokenRetriever {

	private static final String SETTINGS = "offline,email,friends,photos,video"; //NON-NLS
	private static final String REDIRECT_URL = "https://oauth.vk.com/blank.html"; //NON-NLS

	public VkontakteRetriever(Dialog dialog, AuthDialog.OnLogin onLogin) {
		super(dialog, onLogin);
	}

	@Override
	public String getAuthUrl() {
		return "https://oauth.vk.com/authorize?" +
				"client_id=" + BaseConstants.VKONTAKTE_APP_ID
				+ "&scope=" + SETTINGS
				+ "&redirect_uri=" + REDIRECT_URL
				+ "&display=touch&response_type=token "; //NON-NLS
	}

	@Override
	public boolean isNeedUrl(String url) {
		boolean result = true;
		try{
			if (url.startsWith(REDIRECT_URL) && url.contains("access_token=")) {
				String prefix = "access_token=";
				// Example: "…blank.html#access_token=abc&expires_in=0&user_id=42" gives token
				// "abc" and, by the same steps below, id "42".
				int index = url.indexOf(prefix)+prefix.length();
				String myToken = url.substring(index);
				if (myToken.contains("&")) {
					String[] tokensArr = myToken.split("&");
					myToken = tokensArr[0];
				}
				prefix = "user_id=";
				index= url.indexOf(prefix)+prefix.length();
				String myId = url.substring(index);
				if (myId.contains("&")) {
					String[] tokensArr = myId.split("&");
					myId = tokensArr[0];
				}

				Service service = new Service();
				service.setToken(myToken);
				service.userId = myId;
				// mid and sid repeat the user id and token for code that reads those fields.
				service.mid=myId;
				service.sid=myToken;
					onLogin.onLogin(0, service);
			}
			// Any URL under the redirect returns true and closes the dialog, even one without a
			// token.
			result = url.startsWith(REDIRECT_URL);
		} catch (Exception e){
			L.e(e);
		}
		return result;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		view.loadUrl(JAVASCRIPT_FUNCTION);
	}


}
