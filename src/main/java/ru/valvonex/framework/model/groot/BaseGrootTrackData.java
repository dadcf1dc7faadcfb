/*
 * Adds the common tracking envelope to a Groot event: uid, library tag, creation timestamp, a
 * props object and optional A/B test data. buildJsonProps collects device, network, push,
 * attribution, CPA and navigation context from several singletons at serialization time. It then
 * calls the subclass's fillJsonProps, so each concrete event only adds its own props.
 */
package ru.valvonex.framework.model.groot;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zendevia.asyncmvp.core.Presenter;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.gcm.GcmHelper;
import ru.valvonex.framework.model.AppStartData;
import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.cpa.CpaManager;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.NetworkUtils;

public abstract class BaseGrootTrackData extends BaseGrootData {

    private static final String UID = "uid";
    private static final String LIB = "lib";
    private static final String DEFAULT_LIB = "android";
    private static final String TS = "ts";
    private static final String PROPS = "props";

    private final String mLib;
    /**
     * Set in the constructor, so ts records when the event was created, not when it was
     * serialized.
     */
    private final long mTimestamp;
    private final int mAppVersion;

    protected BaseGrootTrackData(String name, int appVersion, int subsiteId) {
        this(name, appVersion, subsiteId, DEFAULT_LIB);
    }

    protected BaseGrootTrackData(String name, int appVersion, int subsiteId, String lib) {
        super(name, subsiteId);

        mAppVersion = appVersion;
        mLib = lib;
        mTimestamp = System.currentTimeMillis();
    }

    @Override
    protected void fillJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put(UID, mUid);
        jsonObject.put(LIB, mLib);
        jsonObject.put(TS, mTimestamp);
        jsonObject.put(PROPS, buildJsonProps());
        final JSONObject abTestsJson = GrootManager.getInstance().getAbTestsObject();
        if (abTestsJson != null) {
            jsonObject.put("abTests", abTestsJson);
        }
    }

    /**
     * Unlike the timestamp, everything here is read when toJson runs, so device and session state
     * reflect serialization time.
     */
    private JSONObject buildJsonProps() throws JSONException {
        final JSONObject jsonObjectProps = new JSONObject();

        final Context context = Presenter.getInst().getApplicationContext();

        jsonObjectProps.put("$os", "Android");
        jsonObjectProps.put("$os_version", Build.VERSION.RELEASE);
        jsonObjectProps.put("$manufacturer", Build.MANUFACTURER);
        jsonObjectProps.put("$brand", Build.MANUFACTURER);

        jsonObjectProps.put("$device_model", Build.MODEL);

        jsonObjectProps.put("$carrier", NetworkUtils.getOperatorName(context));
        jsonObjectProps.put("$radio", NetworkUtils.getNetworkType(context));

        final boolean pushEnabled = GcmHelper.isPushEnabled();
        jsonObjectProps.put("pushenabled", pushEnabled ? 1 : 0);

        jsonObjectProps.put("cpu", Build.CPU_ABI);

        // Font scale comes from the application Context obtained above.
        jsonObjectProps.put("zoom_level", BaseUtils.getDeviceFontScale(context.getResources()));

        jsonObjectProps.put("$app_version", mAppVersion);

        final AppStartData appStartData = GrootHelper.getAppStartData();
        jsonObjectProps.put("$utm_campaign", appStartData.getUtmCampaign());
        jsonObjectProps.put("$utm_source", appStartData.getUtmSource());
        jsonObjectProps.put("$utm_term", appStartData.getUtmTerm());
        jsonObjectProps.put("$utm_medium", appStartData.getUtmMedium());
        jsonObjectProps.put("$utm_content", appStartData.getUtmContent());
        jsonObjectProps.put("$g_campaign", appStartData.getGCampaign());
        jsonObjectProps.put("$g_source", appStartData.getGSource());
        jsonObjectProps.put("$g_term", appStartData.getGTerm());
        jsonObjectProps.put("$g_medium", appStartData.getGMedium());
        jsonObjectProps.put("$g_content", appStartData.getGContent());

        jsonObjectProps.put("tsid", CpaManager.getInstance().getTapstreamSessionId());
        jsonObjectProps.put("branch_id", CpaManager.getInstance().getBranchId(context));

        // добавляем дополнительные поля, если есть
        final String currentBlockId = GrootHelper.getCurrentBlockId();
        // block_id, ref_page and collection_id are written only when GrootHelper returns a
        // non-empty value, so empty strings never reach the payload.
        if (!TextUtils.isEmpty(currentBlockId)) {
            jsonObjectProps.put("block_id", currentBlockId);
        }

        final String referrerPage = GrootHelper.getRefPage();
        if (!TextUtils.isEmpty(referrerPage)) {
            jsonObjectProps.put("ref_page", referrerPage);
        }

        final String collectionId = GrootHelper.getCollectionId();
        if (!TextUtils.isEmpty(collectionId)) {
            jsonObjectProps.put("collection_id", collectionId);
        }

        final User currentUser = UserController.getInstance().getCurrentUser();
        if (currentUser != null) {
            // Sent as 1 or 0 and only when a user is logged in. Without a user the key is absent
            // rather than 0.
            jsonObjectProps.put("is_personalizable", currentUser.personalizable ? 1 : 0);
        }

        // Subclass props are written last, so a subclass that uses a key set above overwrites it.
        fillJsonProps(jsonObjectProps);

        return jsonObjectProps;
    }

    protected abstract void fillJsonProps(final JSONObject jsonObject) throws JSONException;
}
