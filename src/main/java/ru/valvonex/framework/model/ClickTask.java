/*
 * Resolves an ad click URL off the main thread and opens the resulting address in an external
 * viewer. doInBackground issues a GET carrying the shared cookies and stops at the first redirect
 * that leaves the original host, recording that target. onPostExecute then launches a VIEW intent
 * for the recorded URL and sends the click-tracking audits only if the launch succeeds.
 * mRedirectedUrl is the state handed between the two steps, and subclasses may set it directly to
 * skip the request.
 */
package ru.valvonex.framework.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

import ru.valvonex.framework.media.adv.AdvStatistics;
import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.SingleCookieStore;

public class ClickTask extends AsyncTask<Void, Void, Void> {

    /**
     * Held weakly so that a pending task does not keep the context alive; if the context is
     * collected before completion, nothing is opened.
     */
    private final WeakReference<Context> mContextRef;
    protected String mRedirectedUrl;
    protected final String mUrlString;
    private final String[] mClickTrackingAudits;

    public ClickTask(Context context, String url) {
        this(context, url, null);
    }

    public ClickTask(Context context, String url, String[] clickTracking) {
        mContextRef = new WeakReference<>(context);

        mUrlString = url;
        L.d("url: ", url);

        mClickTrackingAudits = clickTracking;

        // Logs the tracking URLs joined with ", ", including a trailing separator. A null array
        // means no audits are sent later.
        if (clickTracking != null) {
            StringBuilder sb = new StringBuilder();
            for (String click : clickTracking) {
                sb.append(click).append(", ");
            }
            L.d("clickTracking: ", sb.toString());
        }
    }

    @Override
    protected Void doInBackground(Void... unused) {
        try {
            // Parsed separately to compare hosts during redirects and to pass to cookie
            // processing. A malformed URL raises MalformedURLException, which is an IOException
            // and is therefore only logged.
            final URL url = new URL(null, mUrlString);
            final DefaultHttpClient httpClient = new DefaultHttpClient();
            final HttpGet httpget = new HttpGet(mUrlString);

            httpget.setHeader("Referer", "http://valvonex.ru/");
            httpget.setHeader("User-Agent", BaseConstants.USER_AGENT_FOR_ADV);
            final SingleCookieStore singleCookieStore = SingleCookieStore.getInstance();
            singleCookieStore.applyCookies(httpget);

            DefaultRedirectHandler redirectHandler = new DefaultRedirectHandler() {
                @Override
                public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
                    final URI newURI = super.getLocationURI(response, context);
                    final String newUrlHost = newURI.getHost();
                    L.d("locationURIHost: ", newUrlHost);
                    final String urlHost = url.getHost();
                    L.d("urlHost: ", urlHost);
                    // A redirect from host a to host b records the URL on host b and aborts the
                    // request. A redirect that stays on the same host records the original URL and
                    // lets the client follow it.
                    if (!newUrlHost.equals(urlHost)) {
                        mRedirectedUrl = newURI.toString();
                        L.d("redirect url newUrl: ", mRedirectedUrl);
                        // Aborting stops the client from fetching the cross-host target, which is
                        // opened by the external viewer instead.
                        httpget.abort();
                    } else {
                        mRedirectedUrl = mUrlString;
                        L.d("newUrl from url: ", mRedirectedUrl);
                    }
                    return newURI;
                }

            };
            httpClient.setRedirectHandler(redirectHandler);
            httpClient.execute(httpget);
            // Reached only when execute returns without throwing; cookies are processed against
            // the original URL.
            singleCookieStore.processCookies(url, httpClient);
        } catch (IOException e) {
            L.ee(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        L.d("newUrl: ", mRedirectedUrl);
        // Nothing is opened when no URL was recorded, for example when the response had no
        // redirect or an IOException occurred before any redirect.
        if (!TextUtils.isEmpty(mRedirectedUrl)) {
            final Context context = mContextRef.get();
            if (context != null) {
                final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mRedirectedUrl));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(i);
                    // Audits are sent only after the activity starts; an ActivityNotFoundException
                    // skips them.
                    AdvStatistics.sendAudits(-1, mClickTrackingAudits);
                } catch (ActivityNotFoundException e) {
                    L.ee(e);
                }
            } else {
                L.d("ClickTask: WeakReference lost a Context object");
            }
        }
    }
}
