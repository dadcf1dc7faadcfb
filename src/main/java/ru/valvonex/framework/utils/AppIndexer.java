/*
 * Reports which content item the user is viewing to Google App Indexing as a schema.org
 * ViewAction, pairing an android-app deep link with a web URL built from the same id. A
 * GoogleApiClient is built in the constructor and connected by start() and disconnected by stop();
 * the indexing calls go through that client. The public startIndexing ends the previous action
 * before it begins a new one, and the current id, hru and title fields are the shared state for
 * that. Static helpers read the referrer of an incoming Intent to tell whether it came from the
 * Google app crawler or the Quick Search Box.
 */
package ru.valvonex.framework.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AndroidAppUri;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import junit.framework.Assert;

import ru.valvonex.framework.model.value.ShortContentInfo;

public class AppIndexer {

    static {
        // Intent.EXTRA_REFERRER exists only from API 17, so older devices use the same key written
        // as a literal string.
        if (Build.VERSION.SDK_INT >= 17) {
            INTENT_EXTRA_REFERRER = Intent.EXTRA_REFERRER;
        } else {
            INTENT_EXTRA_REFERRER = "android.intent.extra.REFERRER";
        }
    }

    public static final String ANDROID_APP_URL_SCHEME = "android-app";
    public static final String APPCRAWLER_PACKAGE_NAME = "com.google.appcrawler";
    public static final String QUICK_SEARCH_BOX_PACKAGE_NAME = "com.google.android.googlequicksearchbox";
    private static final int INVALID_CONTENT_ID = -1;
    private static final String WEB_DESCRIPTION_PATH_PART = "description";
    private static final String WEB_WATCH_PATH_PART = "watch";
    @SuppressLint("InlinedApi")
    private static final String INTENT_EXTRA_REFERRER;
    private final String mPackageId;
    private final String mUrlScheme;
    private final String mMovieAuthority;
    private final String mCompilationAuthority;
    private final String mPath;
    private final GoogleApiClient mClient;
    /**
     * Holds -1 (INVALID_CONTENT_ID) whenever nothing is being indexed.
     */
    private int mContentId = -1;
    private String mHru = null;
    private String mTitle;

    /**
     * Prefers the Uri extra and falls back to the string extra REFERRER_NAME, parsed as a Uri; any
     * parse exception gives null.
     */
    public static Uri getReferer(Intent intent) {
        if (intent != null) {
            Uri referer = intent.getParcelableExtra(INTENT_EXTRA_REFERRER);
            if (referer != null) {
                return referer;
            }
            String refererString = intent.getStringExtra("android.intent.extra.REFERRER_NAME");
            if (refererString != null) {
                try {
                    return Uri.parse(refererString);
                } catch (Exception e) {
                    // Empty.
                }
            }
        }
        return null;
    }

    public static String getAndroidAppReferer(Intent intent) {
        if (intent.getExtras() != null || intent.getData() != null) {
            Uri referer = getReferer(intent);
            if (referer != null && AppIndexer.ANDROID_APP_URL_SCHEME.equals(referer.getScheme())) {
                return AndroidAppUri.newAndroidAppUri(referer).getPackageName();
            }
        }
        return null;
    }

    public static boolean isGoogleAppCrawler(Intent intent) {
        return APPCRAWLER_PACKAGE_NAME.equals(getAndroidAppReferer(intent));
    }

    public static boolean isGoogleQuickSearchBox(Intent intent) {
        return QUICK_SEARCH_BOX_PACKAGE_NAME.equals(getAndroidAppReferer(intent));
    }

    /**
     * All four URL parts must be non-empty, because buildAppUri adds each one as a path segment.
     */
    public AppIndexer(Context context, String urlScheme, String movieAuthority, String compilationAuthority, String path) {
        Assert.assertNotNull("context == null : 4028818A557D35F5015582699DC60002", context);
        Assert.assertFalse("TextUtils.isEmpty(urlScheme) : 4028818A557D35F501558269DE510003", TextUtils.isEmpty(urlScheme));
        Assert.assertFalse("TextUtils.isEmpty(movieAuthority) : 4028818A557D35F501558269FE7A0004", TextUtils.isEmpty(movieAuthority));
        Assert.assertFalse("TextUtils.isEmpty(compilationAuthority) : 4028818A557D35F50155826A1BDD0005", TextUtils.isEmpty(compilationAuthority));
        Assert.assertFalse("TextUtils.isEmpty(path) : 4028818A557D35F50155826A448B0006", TextUtils.isEmpty(path));
        mPackageId = context.getPackageName();
        mUrlScheme = urlScheme;
        mMovieAuthority = movieAuthority;
        mCompilationAuthority = compilationAuthority;
        mPath = path;
        mClient = new GoogleApiClient.Builder(context).addApi(AppIndex.API).build();
    }

    public void start() {
        mClient.connect();
    }

    public void stop() {
        mClient.disconnect();
    }

    private Uri buildAppUri(int contentId, String hru) {
        return contentId == INVALID_CONTENT_ID ? null : new Uri.Builder()
                .scheme(ANDROID_APP_URL_SCHEME)
                .authority(mPackageId)
                .appendPath(mUrlScheme)
                .appendPath(hru == null ? mMovieAuthority : mCompilationAuthority)
                .appendPath(mPath)
                .appendPath(Integer.toString(contentId))
                .build();
    }

    /**
     * With id 42 and a null hru, the path is watch/42/description; with hru abc it is watch/abc,
     * and the id is not used.
     */
    private static Uri buildWebUri(int contentId, String hru) {
        Uri result = null;
        if (contentId != INVALID_CONTENT_ID) {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("http")
                    .authority("www.videoservice.example")
                    .appendPath(WEB_WATCH_PATH_PART)
                    .appendPath(hru == null ? Integer.toString(contentId) : hru);
            if (hru == null) {
                builder.appendPath(WEB_DESCRIPTION_PATH_PART);
            }
            result = builder.build();
        }
        return result;
    }

    /**
     * Ends the action with the same title and URIs used to start it, then clears the state even if
     * nothing was being indexed.
     */
    public void stopIndexing() {
        if (mContentId != INVALID_CONTENT_ID) {
            Uri appUri = buildAppUri(mContentId, mHru);
            Assert.assertNotNull(appUri);
            Uri webUri = buildWebUri(mContentId, mHru);
            Assert.assertNotNull(webUri);
            AppIndex.AppIndexApi.end(mClient, Action.newAction("http://schema.org/ViewAction",
                    mTitle,
                    webUri,
                    appUri));
        }
        mContentId = INVALID_CONTENT_ID;
        mHru = null;
        mTitle = null;
    }

    private void startIndexing(int contentId, String hru, String title) {
        mContentId = contentId;
        // The hru is only kept together with a valid id, so a cleared state never keeps a stale
        // hru.
        mHru = mContentId == INVALID_CONTENT_ID ? null : hru;
        mTitle = title;
        if (mContentId != INVALID_CONTENT_ID) {
            Uri appUri = buildAppUri(mContentId, mHru);
            // Both asserts hold because the id was checked against INVALID_CONTENT_ID above.
            Assert.assertNotNull(appUri);
            Uri webUri = buildWebUri(mContentId, mHru);
            Assert.assertNotNull(webUri);
            AppIndex.AppIndexApi.start(mClient,
                    Action.newAction("http://schema.org/ViewAction",
                            mTitle,
                            webUri,
                            appUri));
        }
    }

    /**
     * Video items drop their hru, so they get movie-style URIs. The call does nothing if the id
     * matches the one being indexed. A null content ends any current action. An empty title leaves
     * the state cleared, so the same item is tried again on the next call.
     */
    public void startIndexing(ShortContentInfo content) {
        int contentId = INVALID_CONTENT_ID;
        String hru = null;
        String title = null;
        if (content != null) {
            contentId = content.id;
            hru = content.isVideo ? null : content.hru;
            title = content.title;
        }
        if (contentId != mContentId) {
            stopIndexing();
            if (!TextUtils.isEmpty(title)) {
                startIndexing(contentId, hru, title);
            }
        }
    }

}
