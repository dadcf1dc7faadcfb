/*
 * Contract for attribution providers, made up of lifecycle hooks, lookups that deliver their
 * results through the nested listener interfaces instead of return values, session and user
 * setters, and share-link building. ContentKind holds a web URL prefix and a deeplink prefix for
 * each kind of content. It builds share URLs and deeplinks that carry a
 * g_source/g_medium/g_campaign referer query.
 */
package ru.valvonex.framework.model.cpa;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.net.URLEncoder;

import junit.framework.Assert;

import ru.valvonex.framework.model.value.Nullable;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.model.value.VersionInfo;

public interface CpaProvider {
    void init(Application app, String fallbackDeeplinkScheme);

    void onStart(Activity activity, VersionInfo versionInfo);

    void onStart(Uri deeplink, VersionInfo versionInfo);

    void onStop();

    void onReceive(Context context, Intent intent);

    long getMillisToWait();

    void setUser(User user);

    /**
     * The deeplink comes back through the listener, and an implementation may call it later from
     * its own callback.
     */
    void getDeeplink(VersionInfo versionInfo, OnDeeplinkListener listener);

    String getTapstreamSessionId();

    void setTapstreamSessionId(String sessionId);

    <R extends Nullable> void getReferer(VersionInfo versionInfo, OnRefererListener<R> listener, Class<R> refererType);

    /**
     * The URL comes back through OnShareUrlListener; versionInfo is marked non-null, while
     * listener is not.
     */
    void makeShareUrl(@NonNull Context context, int chromeImpressions, @NonNull VersionInfo versionInfo, ContentKind contentType, int contentId, String contentHru, String title, String description, String imageUrl, String source, String medium, String campaign, OnShareUrlListener listener, long attemptsTimeoutMillis);

    String getBranchId(Context context);

    public interface OnRefererListener<R extends Nullable> {
        void onReferer(R referer);
    }

    public interface OnShareUrlListener {
        void onShareUrl(String url);
    }

    public interface OnDeeplinkListener {
        void onDeeplink(String deeplink);
    }

    /**
     * Each constant supplies its own getIdOrHru, so makeUrl puts a numeric id in the path for
     * MOVIE and a non-empty hru string for the two other kinds.
     */
    public enum ContentKind {
        MOVIE("http://www.valvonex.ru/watch/", "movie/open/") {
            @Override
            protected String getIdOrHru(int contentId, String contentHru) {
                return Integer.toString(contentId);
            }
        }, COMPILATION("http://www.valvonex.ru/watch/", "compilation/open/") {
            @Override
            protected String getIdOrHru(int contentId, String contentHru) {
                // COMPILATION and COLLECTION require contentHru; a null or empty value fails this
                // assertion instead of producing a broken path.
                Assert.assertFalse(TextUtils.isEmpty(contentHru));
                return contentHru;
            }
        }, COLLECTION("http://www.valvonex.ru/collections/", "collection/open/") {
            @Override
            protected String getIdOrHru(int contentId, String contentHru) {
                Assert.assertFalse(TextUtils.isEmpty(contentHru));
                return contentHru;
            }
        };

        public final String UrlBase;
        public final String DeeplinkBase;

        ContentKind(final String urlBase, final String deeplinkBase) {
            // Both prefixes must be non-empty, and the assertions run once, when the enum class is
            // initialised.
            Assert.assertFalse(TextUtils.isEmpty(urlBase));
            Assert.assertFalse(TextUtils.isEmpty(deeplinkBase));

            UrlBase = urlBase;
            DeeplinkBase = deeplinkBase;
        }

        /**
         * Null or empty values become the literal "(none)", so every referer carries all three
         * keys; other values are URL-encoded with the single-argument URLEncoder.encode, which
         * turns a space into "+".
         */
        public static String getRefererParam(String param) {
            return !TextUtils.isEmpty(param) ? URLEncoder.encode(param) : "(none)";
        }

        /**
         * Example: source "vk", medium null and campaign "spring sale" give
         * "g_source=vk&g_medium=(none)&g_campaign=spring+sale".
         */
        public static String makeReferer(final String source, final String medium, final String campaign) {
            final String refSource = getRefererParam(source);
            final String refMedium = getRefererParam(medium);
            final String refCampaign = getRefererParam(campaign);

            return "g_source=" + refSource
                    + "&g_medium=" + refMedium
                    + "&g_campaign=" + refCampaign;
        }

        /**
         * Example: MOVIE with id 42 and the referer above gives UrlBase +
         * "42/?g_source=vk&g_medium=(none)&g_campaign=spring+sale".
         */
        public String makeUrl(final int contentId, final String contentHru, final String source, final String medium, final String campaign) {
            return UrlBase + getIdOrHru(contentId, contentHru) + "/?" + makeReferer(source, medium, campaign);
        }

        /**
         * Always uses the numeric id, even for kinds whose web URL uses the hru. The whole referer
         * is encoded again as one value, so MOVIE with id 42 gives
         * "movie/open/42/?referrer=g_source%3Dvk%26g_medium%3D%28none%29%26g_campaign%3Dspring%2Bsale".
         */
        public String makeDeeplink(final int contentId, final String source, final String medium, final String campaign) {
            return DeeplinkBase + Integer.toString(contentId) + "/?" + CpaManager.REFERER + "=" + URLEncoder.encode(makeReferer(source, medium, campaign));
        }

        protected abstract String getIdOrHru(final int contentId, final String contentHru);
    }
}
