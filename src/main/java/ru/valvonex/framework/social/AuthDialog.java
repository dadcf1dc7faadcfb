/*
 * Shows a title-less dialog whose WebView loads a social provider's login page and returns the
 * resulting credentials through OnLogin. The constructor picks a TokenRetriever for the service
 * id. That retriever supplies the start URL and also acts as the WebViewClient; the constructor
 * then clears cookies and starts loading before the dialog is shown. onCreate attaches the content
 * to the window, sized from the screen height. A JavaScript bridge named Android records which
 * input the page reports as focused, so Enter on an email field moves focus to the password field
 * instead of reaching the page.
 */
package ru.valvonex.framework.social;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ru.valvonex.framework.R;
import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.BaseUtils;

@SuppressLint("SetJavaScriptEnabled")
public class AuthDialog extends Dialog implements BaseConstants.SocialKeys {

	/**
	 * Margins in dp; only index 1 is read. For example, at density 2.0 it removes (int)(60 * 2 +
	 * 0.5) = 120 px from the display height in both orientations.
	 */
	private final float[] DIMENSIONS_DIFF_LANDSCAPE = {20, 60};
	private final float[] DIMENSIONS_DIFF_PORTRAIT = {40, 60};
	private final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	private LinearLayout mContent;
	private WebView mWebView;
	private String mUrl;
	private WebAppInterface mWebAppInterface;
	private WebViewClient client;

	public AuthDialog(Context context, int serviceId, OnLogin onLogin) {
		super(context, R.style.AppThemeDialogLight);

		// For any other id no view is built, and mContent, mWebView and mWebAppInterface stay
		// null.
		if (serviceId == 2 || serviceId == 1 || serviceId == 0) {
			TokenRetriever tokenRetriever = TokenRetriever
					.getByService(serviceId, this, onLogin);

			if (tokenRetriever != null) {
				mUrl = tokenRetriever.getAuthUrl();
				client = tokenRetriever;
				mWebAppInterface = new WebAppInterface(context);

				mContent = new LinearLayout(getContext());
				mContent.setOrientation(LinearLayout.VERTICAL);
				// requestWindowFeature has to run before any content is attached, which happens
				// later in onCreate.
				requestWindowFeature(Window.FEATURE_NO_TITLE);

				mWebView = new WebView(getContext());
				mWebView.setVerticalScrollBarEnabled(false);
				mWebView.setHorizontalScrollBarEnabled(false);
				mWebView.setWebViewClient(client);
				mWebView.getSettings().setJavaScriptEnabled(true);
				mWebView.getSettings().setSaveFormData(false);
				mWebView.getSettings().setSavePassword(false);
				mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				// This name has to match the Android.sendMessage calls in the injected scripts, or
				// focus reports never arrive.
				mWebView.addJavascriptInterface(mWebAppInterface, "Android");
				mWebView.setLayoutParams(FILL);
				mContent.addView(mWebView);

				// Removing all cookies drops any earlier provider session, so the login form is
				// shown again instead of being skipped.
				CookieSyncManager.createInstance(getContext());
				CookieManager.getInstance().removeAllCookie();
				mWebView.loadUrl(mUrl);
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		Context applicationContext = getContext();

		Display display = window.getWindowManager().getDefaultDisplay();
		int height = display.getHeight();
		float[] dimensions = BaseUtils.isLand(applicationContext) ? DIMENSIONS_DIFF_LANDSCAPE : DIMENSIONS_DIFF_PORTRAIT;

		// Density converts the dp margin to pixels; the added 0.5 makes the int cast round to
		// nearest instead of truncating.
		final float scale = getContext()
				.getResources()
				.getDisplayMetrics()
				.density;
		((ViewManager) window.getDecorView()).addView(mContent, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, height
				- (int) (dimensions[1] * scale + 0.5f)));
	}

	@SuppressWarnings("javadoc")
	public interface OnLogin {
		/**
		 * serviceId is the id passed to the constructor: 0, 1 or 2, as mapped by
		 * TokenRetriever.getByService.
		 */
		void onLogin(int serviceId, Service service);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Enter is consumed (true is returned) only while the last reported field contains
		// "email"; every other key goes to the default dispatch.
		boolean result = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
				&& mWebAppInterface.isEmailField()) {
			mWebView.loadUrl(WebAppInterface.INJECT_JAVASCRIPT_FOCUS_PASSWORD);
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	private class WebAppInterface {
		private static final String EMAIL = "email";
		private static final String JAVA_BRIDGE_INTERFACE_NAME = "Android";
		/**
		 * Focuses each password input and reports "set focus to password", which replaces mField,
		 * so a second Enter is no longer treated as coming from the email field.
		 */
		private static final String INJECT_JAVASCRIPT_FOCUS_PASSWORD = "javascript:var inputElements = document.getElementsByTagName('input');var len = inputElements.length;for (var i = 0; i < len; i++) {var inputType = inputElements[i].type;if (inputType == 'password') {var elem = inputElements[i];elem.focus();Android.sendMessage(\"set focus to password\");}}";
		private String mField;
		private final Context mContext;

		/**
		 * Instantiate the interface and set the context
		 */
		public WebAppInterface(Context c) {
			mContext = c;
		}

		/**
		 * Remember the focused field reported by the web page and toggle the keyboard
		 */
		@JavascriptInterface
		public void sendMessage(String str) {
			mField = str;
            BaseUtils.toggleSoftKeyboard(mContext);
		}

		public boolean isEmailField() {
			// Uses substring matching: "email" matches, but "password" and "set focus to password"
			// do not, and neither does null before any report.
			return mField != null && mField.contains(EMAIL);
		}
	}
}
