/*
 * Base WebViewClient for provider logins. Subclasses supply the start URL and isNeedUrl, which
 * checks each URL as it starts loading, may report credentials through onLogin, and returns
 * whether the dialog should close. onPageStarted dismisses the dialog on true and hides the
 * keyboard on token-bearing URLs. Load errors also close the dialog, usually with a toast.
 */
package ru.valvonex.framework.social;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import ru.valvonex.framework.R;
import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.L;

public abstract class TokenRetriever extends WebViewClient implements BaseConstants.SocialKeys {

	/**
	 * Adds focus handlers to email, text and password inputs that call
	 * Android.sendMessage("email") or ("password"); these messages feed AuthDialog's isEmailField
	 * check.
	 */
	static final String JAVASCRIPT_FUNCTION = "javascript:var inputElements = document.getElementsByTagName('input');var len = inputElements.length;function setVal(elem) { elem.value='test'; }for (var i = 0; i < len; i++) {  var inputType = inputElements[i].type;  if (inputType == 'email' || inputType == 'text') {    var elem = inputElements[i];    inputElements[i].onfocus=function() {      Android.sendMessage(\"email\");    }  }  if (inputType == 'password') {    var elem = inputElements[i];    inputElements[i].onfocus=function() {      Android.sendMessage(\"password\");    }  }}";
	private final Dialog dialog;
	protected final AuthDialog.OnLogin onLogin;

	public TokenRetriever(Dialog dialog, AuthDialog.OnLogin onLogin) {
		super();
		this.dialog = dialog;
		this.onLogin = onLogin;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// isNeedUrl is called exactly once per page start because it can fire the onLogin
		// callback.
		final boolean needed = isNeedUrl(url);
		L.e("onPageStarted", " ", needed);
		if (needed && dialog != null) {
			dialog.dismiss();
		}
		closeKeyboardIfNeed(view, url);
		super.onPageStarted(view, url, favicon);
	}

	public abstract String getAuthUrl();

	protected abstract boolean isNeedUrl(String url);


	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		if (dialog!=null) {
			dialog.dismiss();
			// No toast is shown when the code is -10 or when the failing URL is exactly
			// "fbconnect"; the dialog is dismissed either way.
			if (errorCode != -10 && !failingUrl.equals("fbconnect")) {
				Toast.makeText(dialog.getContext(), R.string.error_connection, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Returns null for any id other than 0, 1 or 2, and AuthDialog builds nothing in that case.
	 */
	public static TokenRetriever getByService(int serviceId, Dialog dialog, AuthDialog.OnLogin onLogin) {
		TokenRetriever result = null;
		switch (serviceId) {
		case 0:
			result = new VkontakteRetriever(dialog, onLogin);
			break;
		case 1:
			result = new FacebookRetriever(dialog, onLogin);
			break;
		case 2:
			result = new TwitterRetriever(dialog, onLogin);
			break;
		}
		return result;
	}


	private void closeKeyboardIfNeed(View view, String url) {
		// These are substring checks anywhere in the URL, including query and fragment.
		if (url.contains("access_token") || url.contains("auth_token") || url.contains("grant_access")) {
			BaseUtils.hideSoftKeyboard(view);
		}
	}
}
