/*
 * Carries the request context for RPC calls and turns it into a JSON object. toJson starts from
 * the Jsoner.write output of the annotated fields. It adds the app version and site, chosen either
 * for a cast target or for the current app, and the partner id and A/B bucket when they are
 * non-empty. It then removes iviuid, contentid and serial_video_ids. The write hook adds the
 * seconds since each ad type last played, and getAppVersion and getSubsite resolve the -1 defaults
 * of the version and subsite fields.
 */
package ru.valvonex.framework.model.value;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.media.abtests.AbTestsManager;
import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;
import ru.valvonex.framework.utils.Jsoner;

public class RpcContext extends BaseValue implements CustomJsonable {
    private static final String CONTENTID = "contentid";
    private static final String UID = "uid";
    private static final String WATCHID = "watchid";
    private static final String DEVICE = "device";
    private static final String IVIUID = "iviuid";
    private static final String SESSION = "session";
    private static final String PREROLL = "preroll";
    private static final String MIDROLL = "midroll";
    private static final String PAUSEROLL = "pauseroll";
    private static final String APP_VERSION = "app_version";
    private static final String ADV_LAST_BY_TYPE = "adv_last_by_type";
    public static final String SITE = "site";
    private static final String PRODUCTS = "products";
    private static final String PARTNER_ID = "partner_id";
    protected static final String SERIAL_VIDEO_IDS = "serial_video_ids";

    @Value(jsonKey = CONTENTID)
    public int contentid;

    @Value(jsonKey = UID)
    public String uid;

    @Value(jsonKey = WATCHID)
    public String watchid;

    @Value(jsonKey = DEVICE)
    public String device;

    @Value(jsonKey = IVIUID)
    public String iviuid;

    @Value(jsonKey = SESSION)
    public String session;

    /**
     * Defaults to an empty array rather than null. toJson here removes this key from the output,
     * and RpcAdvContext adds it again.
     */
    @Value(jsonKey = SERIAL_VIDEO_IDS)
    public int[] serialVideoIds = new int[0];

    /**
     * Epoch milliseconds of the last preroll, midroll and pauseroll. A value of 0 means none, and
     * putSeconds then leaves that key out.
     */
    @Value
    public long prerollTime = 0;
    @Value
    public long midrollTime = 0;
    @Value
    public long pauserollTime = 0;

    @Value
    public String urlPart = "";

    @Value
    public int baseAppVersion = -1;
    @Value
    public int actualAppVersion = -1;
    @Value
    public int castAppVersion = -1;

    @Value
    public int actualSubsiteId = -1;

    @Value
    public int castSubsiteId = -1;

    @Value(jsonKey = PRODUCTS)
    public String products;

    /**
     * Writes the whole seconds elapsed since timeMillis under key obj and returns true; for a time
     * of zero or less it writes nothing and returns false. Example: now = 1,000,000 ms and
     * timeMillis = 940,000 gives 60. Integer division drops the remainder, so an elapsed 59,999 ms
     * becomes 59.
     */
    protected static boolean putSeconds(JSONObject jso, String obj, long timeMillis) throws JSONException {
        final boolean ret;
        if (timeMillis > 0) {
            jso.put(obj, (System.currentTimeMillis() - timeMillis) / 1000);
            ret = true;
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * Always attaches adv_last_by_type, as an empty object when none of the three times is
     * positive.
     */
    private void advLastTimesToJson(JSONObject data) throws JSONException {
        final JSONObject lastTimeJso = new JSONObject();
        putSeconds(lastTimeJso, PREROLL, prerollTime);
        putSeconds(lastTimeJso, MIDROLL, midrollTime);
        putSeconds(lastTimeJso, PAUSEROLL, pauserollTime);

        data.put(ADV_LAST_BY_TYPE, lastTimeJso);
    }

    public JSONObject toJson(boolean forCast, long lastAdvTime) throws JSONException {
        final JSONObject data = Jsoner.write(this, false);
        // For a cast target the raw castAppVersion is used with no fallback. The local path
        // instead falls back from actualAppVersion to baseAppVersion.
        final int appVersion = forCast ? castAppVersion : getAppVersion();
        final String siteName = forCast ? BaseConstants.getSubsite(castSubsiteId) : getSubsite();

        data.put(APP_VERSION, appVersion);
        if (!TextUtils.isEmpty(siteName)) data.put(SITE, siteName);

        if (!TextUtils.isEmpty(BaseConstants.PARTNER_ID))
            data.put(PARTNER_ID, BaseConstants.PARTNER_ID);

        final String abBucket = AbTestsManager.getUserAbBucket();
        if (!TextUtils.isEmpty(abBucket)) {
            data.put("user_ab_bucket", abBucket);
        }
        // These keys are dropped after serialization, so they never reach the base request even
        // though their fields are annotated.
        data.remove(IVIUID);
        data.remove(CONTENTID);
        data.remove(SERIAL_VIDEO_IDS);

        return data;
    }

    @Override
    public void read(JsonableReader source) {
        //do nothing
    }

    @Override
    public void write(JsonableWriter dest) throws JSONException {
        // Ad times are added only when ads are not forced on and the writer's AllFields flag is
        // false.
        if (!RpcAdvContext.sAlwaysShowAdv && !dest.AllFields) {
            advLastTimesToJson(dest.getData());
        }
    }

    public int getAppVersion() {
        // -1 marks an unset actual version. Example: actual -1 and base 42 returns 42, while
        // actual 50 returns 50.
        return actualAppVersion != -1 ? actualAppVersion : baseAppVersion;
    }

    public int getSubsiteId() {
        return actualSubsiteId;
    }

    public String getSubsite() {
        return BaseConstants.getSubsite(actualSubsiteId);
    }
}
