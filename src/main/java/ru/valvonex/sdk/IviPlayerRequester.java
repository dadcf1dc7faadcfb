/*
 * Static helpers on top of BaseRequester that fetch video info, compilation info, content purchase
 * options and a page of videos from a compilation. Each call builds a RequestBuilder from an
 * AppVersionSetter for the given minor version, the shared A/B bucket setter, the session and the
 * content id. It then sends the request through the inherited requestObject or requestTypedArray
 * and maps the response onto a model class with Jsoner. Network and parse failures surface as
 * IOException or JSONException.
 */
package ru.valvonex.sdk;

import android.content.Context;
import android.content.res.Resources;

import com.zendevia.asyncmvp.core.Presenter;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.billing.ProductOptions;
import ru.valvonex.framework.model.ContentUtils;
import ru.valvonex.framework.model.api.BaseRequester;
import ru.valvonex.framework.model.api.RequestBuilder;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.utils.Jsoner;

class IviPlayerRequester extends BaseRequester {

    /**
     * The purchase options URL is built by appending its path to this billing base.
     */
    private static final String BASE_BILLING_URL = "https://api.video-platform.example/mobileapi/billing/v1/";
    private static final String URL_VIDEO_INFO = "https://api.video-platform.example/mobileapi/videoinfo/v5/";
    private static final String URL_COMPILATION_INFO = "https://api.video-platform.example/mobileapi/compilationinfo/v5/";
    private static final String URL_BILLING_CONTENT_OPTIONS = BASE_BILLING_URL + "purchase/content/options/";
    private static final String URL_VIDEO_FROM_COMPILATION = "https://api.video-platform.example/mobileapi/videofromcompilation/v5/";

    /**
     * Reads the "result" object of the response; optJSONObject returns null when that key is
     * missing or is not an object.
     */
    static ShortContentInfo getVideoInfo(int minorVersion, String session, int id) throws IOException, JSONException {
        final JSONObject jsonObject = requestObject(URL_VIDEO_INFO,
                new RequestBuilder(new AppVersionSetter(minorVersion), USER_AB_BUCKET_SETTER)
                        .putParam("session", session)
                        .putParam("id", id));
        return Jsoner.read(jsonObject.optJSONObject("result"), ShortContentInfo.class);
    }

    /**
     * Same parameters and parsing as getVideoInfo, sent to the compilation endpoint.
     */
    static ShortContentInfo getCompilationInfo(int minorVersion, String session, int id) throws IOException, JSONException {
        final JSONObject jsonObject = requestObject(URL_COMPILATION_INFO,
                new RequestBuilder(new AppVersionSetter(minorVersion), USER_AB_BUCKET_SETTER)
                        .putParam("session", session)
                        .putParam("id", id));
        return Jsoner.read(jsonObject.optJSONObject("result"), ShortContentInfo.class);
    }

    /**
     * The error listener goes both to requestObject and to checkErrors.
     */
    static ProductOptions getContentPurchaseOptions(int minorVersion, String session, int id, ErrorListener errorListener) throws IOException, JSONException {
        final JSONObject jsonObject = requestObject(URL_BILLING_CONTENT_OPTIONS,
                new RequestBuilder(new AppVersionSetter(minorVersion), USER_AB_BUCKET_SETTER)
                        .putParam("session", session)
                        .putParam("id", id), errorListener);
        // A response whose "error" field is present and non-null is sent to checkErrors with this
        // URL, and the method returns null instead of parsing "result".
        if (jsonObject.has("error") && !jsonObject.isNull("error")) {
            checkErrors(jsonObject, URL_BILLING_CONTENT_OPTIONS, errorListener);
            return null;
        } else {
            return Jsoner.read(jsonObject.optJSONObject("result"), ProductOptions.class);
        }
    }

    /**
     * Convenience form that passes a null error listener.
     */
    static ProductOptions getContentPurchaseOptions(int minorVersion, String session, int id) throws IOException, JSONException {
        return getContentPurchaseOptions(minorVersion, session, id, null);
    }

    static Video[] videosFromCompilation(int minorVersion, String session, int id, int season, int from, int count) throws JSONException, IOException {
        // Defaults needTitle to true, so every returned video gets a display title.
        return videosFromCompilation(minorVersion, session, id, season, from, count, true);
    }

    static Video[] videosFromCompilation(int minorVersion, String session, int id, int season, int from, int count, boolean needTitle) throws JSONException, IOException {
        final RequestBuilder builder = new RequestBuilder(new AppVersionSetter(minorVersion), USER_AB_BUCKET_SETTER)
                .putParam("session", session)
                .putParam("id", id);
        // A season of -1 leaves the parameter out; for example, season 2 adds season=2 to the
        // request.
        if (season != -1) {
            builder.putParam("season", season);
        }
        // The count argument is sent under the "to" key, next to "from".
        builder
                .putParam("from", from)
                .putParam("to", count);
        final Video[] array = requestTypedArray(URL_VIDEO_FROM_COMPILATION, builder, Video.class);
        if (needTitle) {
            // Titles are built from application resources reached through the Presenter singleton,
            // so it must already hold an application context.
            final Context context = Presenter.getInst().getApplicationContext();
            final Resources resources = context.getResources();
            for (Video video : array) {
                video.title_string = ContentUtils.getVideoTitleString(resources, video);
            }
        }
        return array;
    }
}
