/*
 * Turns the server's version JSON into one configuration object that the app can serialize. The
 * constructor reads it in fixed steps: capability flags, then the parameters block with per-key
 * defaults, then top-level version fields, then the content-format sets. From the device_settings
 * and campaigns arrays it keeps the first element whose checkSuitable returns true. A chosen
 * campaign is kept only if its banner loads and is valid during construction. The getters answer
 * format lookups and give timeout parameters that fall back to AdvTimeoutParams.DEFAULT.
 */
package ru.valvonex.framework.model.value;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zendevia.asyncmvp.core.Presenter;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.BaseBuildConfiguration;
import ru.valvonex.framework.media.adv.AdvBannerProvider;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.Jsoner;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.VerimatrixUtils;

public class VersionInfo implements Serializable {

    private static final String PROMO_LIMIT_1 = "promo_limit_1";
    private static final String PROMO_LIMIT_2 = "promo_limit_2";
    private static final String PROMO_LIMIT_3 = "promo_limit_3";
    private static final String ABTEST_EXOPLAYER_FOR_MP4 = "abtest_exoplayer_for_mp4";

    private static final String CRITICAL_UPDATE = "critical_update";
    private static final String CAMPAIGNS = "campaigns";
    private static final String FAILED_VERSION = "failed_version";
    private static final String ENABLE_MRAID = "enable_mraid";
    private static final String ENABLE_VIGO = "enable_vigo";
    private static final String EXCLUDED_CAST_RECEIVERS = "excluded_cast_receivers";

    public static final String DEFAULT_GA = "";
    private static final String GA_ID = "ga_id";
    private static final String COOKIE_LIFETIME = "cookie_lifetime";
    private static final String HIT_LIFETIME = "hit_lifetime";
    private static final String STARTSCREEN_PROMO_PERIOD = "startscreen_promo_period";
    private static final String EXTENDED_LOGGING_USERS = "extended_logging_users";
    private static final String DEVICE_SETTINGS = "device_settings";
    public static final boolean DEFAULT_ENABLE_MRAID = false;
    public static final boolean DEFAULT_ENABLE_VIGO = false;
    private static final String SHOW_ADV_REFUSING_BUTTON = "show_adv_refusing_button";
    public static final boolean DEFAULT_SHOW_ADV_REFUSING_BUTTON = false;
    /**
     * -1 here and in LIFETIME_NOT_INITIALIZED and DEFAULT_PROMO_LIMIT marks a parameter that was
     * missing or null in the JSON.
     */
    public static final int DEFAULT_STARTSCREEN_PROMO_PERIOD = -1;
    public static final boolean DEFAULT_FAILED_VERSION = false;

    public static final int LIFETIME_NOT_INITIALIZED = -1;
    /**
     * Taken from the build configuration; used when there is no parameters block or it has no
     * extended_logging_users key.
     */
    public static final boolean DEFAULT_EXTENDED_LOGGING = BaseBuildConfiguration.NexPlayerSettings.fullLogs;
    public static final boolean DEFAULT_CRITICAL_UPDATE = false;

    private static final String PARAMETERS = "parameters";
    private static final String PUBLICATION_DATE = "publication_date";

    private static final String VERSION = "version";
    private static final String DESCRIPTION = "description";
    private static final String SUBSITE_ID = "subsite_id";
    private static final String LAST_VERSION_ID = "last_version_id";

    private static final String CONTENT_FORMATS = "content_formats";
    private static final String CAPABILITIES = "capabilities";
    private static final String ALLOW_SMS_REGISTRATION = "allow_sms_registration";
    private static final String DISABLED_REBILLING = "disabled_rebilling";
    private static final boolean DEFAULT_ALLOW_SMS_REGISTRATION = false;
    private static final boolean DEFAULT_DISABLED_REBILLING = false;
    private static final int DEFAULT_PROMO_LIMIT = -1;

    @Value
    public boolean critical_update;
    @Value
    public boolean failed_version;
    @Value
    public boolean enable_mraid;
    @Value
    public boolean enable_vigo;
    @Value
    public boolean show_adv_refusing_button;

    /**
     * Filled only from content_formats, and only when a name resolves to both a format and a
     * quality, so neither set ever contains null.
     */
    private final Set<ContentFormat> mAvailableContentFormats;
    public final Set<ContentQuality> mAvailableContentQualities;

    @Value
    public boolean allow_sms_registration;
    @Value
    public boolean disabled_rebilling;

    @Value
    public String ga_id;
    @Value
    public int cookie_lifetime;
    @Value
    public int hit_lifetime;
    @Value
    public int startscreen_promo_period;
    @Value
    public int promo_count_main;
    @Value
    public int promo_count_blockbusters;
    @Value
    public int promo_count_subscription;
    @Value
    public String abtest_exoplayer_for_mp4;
    @Value
    public boolean extended_logging;
    @Value
    public String[] excluded_cast_receivers;
    @Value
    public DeviceSettings DeviceSettings;
    @Value
    public AdvTimeoutParams AdvTimeoutParams_2;

    @Value
    public AdvCampaign AdvCampaign;

    @Value
    public String publication_date;
    @Value
    public String version;
    @Value
    public String description;
    @Value
    public int subsite_id;
    @Value
    public int last_version_id;

    /**
     * Only creates the empty sets, so every flag stays false and every number stays 0, not the -1
     * defaults the JSON constructor uses.
     */
    public VersionInfo() {
        mAvailableContentFormats = new HashSet<>();
        mAvailableContentQualities = new HashSet<>();
    }

    public VersionInfo(JSONObject jsonObject) throws JSONException {
        // Runs the no-arg constructor first so both sets exist before the content_formats loop
        // adds to them.
        this();
        if (jsonObject.has(CAPABILITIES) && !jsonObject.isNull(CAPABILITIES)) {
            JSONObject capabilities = jsonObject.getJSONObject(CAPABILITIES);
            // Each flag depends only on whether its key is present, not on its value, so
            // {"enable_mraid": false} inside capabilities still sets enable_mraid to true.
            critical_update = capabilities.has(CRITICAL_UPDATE);
            failed_version = capabilities.has(FAILED_VERSION);
            enable_mraid = capabilities.has(ENABLE_MRAID);
            enable_vigo = capabilities.has(ENABLE_VIGO);
            show_adv_refusing_button = capabilities.has(SHOW_ADV_REFUSING_BUTTON);
            allow_sms_registration = capabilities.has(ALLOW_SMS_REGISTRATION);
            disabled_rebilling = capabilities.has(DISABLED_REBILLING);
        } else {
            critical_update = DEFAULT_CRITICAL_UPDATE;
            failed_version = DEFAULT_FAILED_VERSION;
            enable_mraid = DEFAULT_ENABLE_MRAID;
            enable_vigo = DEFAULT_ENABLE_VIGO;
            show_adv_refusing_button = DEFAULT_SHOW_ADV_REFUSING_BUTTON;
            allow_sms_registration = DEFAULT_ALLOW_SMS_REGISTRATION;
            disabled_rebilling = DEFAULT_DISABLED_REBILLING;
        }

        if (jsonObject.has(PARAMETERS) && !jsonObject.isNull(PARAMETERS)) {
            final JSONObject parameters = jsonObject.getJSONObject(PARAMETERS);
            // Each key falls back to its default when missing or null; a value that getInt or
            // getString cannot convert throws JSONException and aborts the whole constructor.
            ga_id = read(parameters, GA_ID, DEFAULT_GA);
            cookie_lifetime = read(parameters, COOKIE_LIFETIME, LIFETIME_NOT_INITIALIZED);
            hit_lifetime = read(parameters, HIT_LIFETIME, LIFETIME_NOT_INITIALIZED);
            startscreen_promo_period = read(parameters, STARTSCREEN_PROMO_PERIOD, DEFAULT_STARTSCREEN_PROMO_PERIOD);
            // promo_limit_1, _2 and _3 feed promo_count_main, promo_count_blockbusters and
            // promo_count_subscription, in that order.
            promo_count_main = read(parameters, PROMO_LIMIT_1, DEFAULT_PROMO_LIMIT);
            promo_count_blockbusters = read(parameters, PROMO_LIMIT_2, DEFAULT_PROMO_LIMIT);
            promo_count_subscription = read(parameters, PROMO_LIMIT_3, DEFAULT_PROMO_LIMIT);
            abtest_exoplayer_for_mp4 = read(parameters, ABTEST_EXOPLAYER_FOR_MP4, null);
            extended_logging = readIsExtendedLogging(parameters);
            // Entries are lowercased in place; null or empty entries are left as they are.
            excluded_cast_receivers = Jsoner.optStringArray(parameters, EXCLUDED_CAST_RECEIVERS);
            if (!ArrayUtils.isEmpty(excluded_cast_receivers)) {
                for (int i = 0; i < excluded_cast_receivers.length; i++) {
                    if (!TextUtils.isEmpty(excluded_cast_receivers[i])) {
                        excluded_cast_receivers[i] = excluded_cast_receivers[i].toLowerCase();
                    }
                }
            }

            // Any JSONException from device_settings is caught inside readDeviceSettings, so a
            // malformed array leaves DeviceSettings null instead of failing the constructor.
            DeviceSettings = readDeviceSettings(parameters);
            // May be null; getAdvTimeoutParams then substitutes AdvTimeoutParams.DEFAULT.
            AdvTimeoutParams_2 = Jsoner.read(parameters, AdvTimeoutParams.class);

            // A campaign survives only if it has a non-empty banner URL and the loaded banner
            // reports hasValidBanner; otherwise AdvCampaign ends up null.
            AdvCampaign advCampaign = readAdvCampaign(parameters);
            if (advCampaign != null) {
                // Depends on the Presenter singleton already holding an application context before
                // any VersionInfo is built from JSON with campaigns.
                final Context context = Presenter.getInst().getApplicationContext();
                final String bannerUrl = advCampaign.getBannerUrl(context);
                if (!TextUtils.isEmpty(bannerUrl)) {
                    // The banner is loaded here, inside the constructor, so the constructor does
                    // not return until loadSync does.
                    final AdvBannerProvider advBannerProvider = AdvBannerProvider.loadSync(context, bannerUrl);
                    if (advBannerProvider.hasValidBanner()) {
                        advCampaign.BannerProvider = advBannerProvider;
                    } else {
                        advCampaign = null;
                    }
                } else {
                    advCampaign = null;
                }
                AdvCampaign = advCampaign;
            } else {
                AdvCampaign = null;
            }
        } else {
            ga_id = DEFAULT_GA;
            cookie_lifetime = LIFETIME_NOT_INITIALIZED;
            hit_lifetime = LIFETIME_NOT_INITIALIZED;
            startscreen_promo_period = DEFAULT_STARTSCREEN_PROMO_PERIOD;
            promo_count_main = DEFAULT_PROMO_LIMIT;
            promo_count_blockbusters = DEFAULT_PROMO_LIMIT;
            promo_count_subscription = DEFAULT_PROMO_LIMIT;
            abtest_exoplayer_for_mp4 = null;
            extended_logging = DEFAULT_EXTENDED_LOGGING;
            excluded_cast_receivers = null;
            DeviceSettings = null;
            AdvTimeoutParams_2 = null;
            AdvCampaign = null;
        }

        // These top-level fields are read whatever the capabilities and parameters blocks held:
        // null for the strings and -1 for subsite_id.
        publication_date = read(jsonObject, PUBLICATION_DATE, null);
        version = read(jsonObject, VERSION, null);
        description = read(jsonObject, DESCRIPTION, null);
        subsite_id = read(jsonObject, SUBSITE_ID, -1);
        // The id is read as a string so that both 42 and "42" give 42; text that parseInt rejects,
        // such as "12a" or "42.0", gives -1.
        if (jsonObject.has(LAST_VERSION_ID) && !jsonObject.isNull(LAST_VERSION_ID)) {
            String string = jsonObject.getString(LAST_VERSION_ID);
            int fromString = -1;
            try {
                fromString = Integer.parseInt(string);
            } catch (Exception ignored) {

            }
            last_version_id = fromString;
        } else {
            last_version_id = -1;
        }

        if (jsonObject.has(CONTENT_FORMATS) && !jsonObject.isNull(CONTENT_FORMATS)) {
            // Clearing first keeps the sets tied to this array alone; a name with no matching
            // quality or format is skipped, and repeated names collapse in the sets.
            mAvailableContentFormats.clear();
            mAvailableContentQualities.clear();
            final JSONArray contentFormats = jsonObject.getJSONArray(CONTENT_FORMATS);
            for (int i = 0; i < contentFormats.length(); i++) {
                final String contentFormatName = contentFormats.getString(i);
                final ContentQuality contentQuality = ContentQuality.fromFormatName(contentFormatName);
                final ContentFormat contentFormat = ContentFormat.fromName(contentFormatName);
                if (contentQuality != null && contentFormat != null) {
                    mAvailableContentQualities.add(contentQuality);
                    mAvailableContentFormats.add(contentFormat);
                }
            }
        }
    }

    /**
     * A name that fromName cannot resolve becomes a null lookup, which is false because null is
     * never added to the set.
     */
    public boolean isContentFormatAvailable(final String contentFormatName) {
        return isContentFormatAvailable(ContentFormat.fromName(contentFormatName));
    }

    public boolean isContentFormatAvailable(final ContentFormat contentFormat) {
        return mAvailableContentFormats.contains(contentFormat);
    }

    private boolean read(final JSONObject node, final String id, final boolean def) throws JSONException {
        return node.has(id) && !node.isNull(id) ?
                node.getBoolean(id) :
                def;
    }

    /**
     * Missing or JSON-null keys return def; a present value goes through getInt, which throws
     * JSONException if it cannot be converted.
     */
    private int read(final JSONObject node, final String id, final int def) throws JSONException {
        final int result;
        if (node.has(id) && !node.isNull(id)) {
            result = node.getInt(id);
        } else {
            result = def;
        }
        return result;
    }

    /**
     * Same rule as the int reader, but getString is used, so a numeric value comes back as its
     * text.
     */
    private String read(final JSONObject node, final String id, final String def) throws JSONException {
        final String result;
        if (node.has(id) && !node.isNull(id)) {
            result = node.getString(id);
        } else {
            result = def;
        }
        return result;
    }

    /**
     * There are three outcomes. With the key missing or null, the build default is used. With an
     * empty array, the result is false even if the default is true. Otherwise it is true only when
     * an entry equals this device's id exactly, with case counting.
     */
    private boolean readIsExtendedLogging(final JSONObject node) throws JSONException {
        final boolean isExtendedLogging;
        if (node.has(EXTENDED_LOGGING_USERS) && !node.isNull(EXTENDED_LOGGING_USERS)) {
            final String[] extendedLoggingVerimatrixIds = Jsoner.optStringArray(node, EXTENDED_LOGGING_USERS);
            if (!ArrayUtils.isEmpty(extendedLoggingVerimatrixIds)) {
                final Context context = Presenter.getInst().getApplicationContext();
                final String deviceId = VerimatrixUtils.getDeviceId(context);
                boolean isExtLog = false;
                for (String extendedLoggingVerimatrixId : extendedLoggingVerimatrixIds) {
                    if (TextUtils.equals(extendedLoggingVerimatrixId, deviceId)) {
                        isExtLog = true;
                        break;
                    }
                }
                isExtendedLogging = isExtLog;
            } else {
                isExtendedLogging = false;
            }
        } else {
            isExtendedLogging = DEFAULT_EXTENDED_LOGGING;
        }
        return isExtendedLogging;
    }

    /**
     * Array order matters: the first non-null entry whose checkSuitable is true wins, and later
     * suitable entries are ignored; with none, or on a JSONException that is logged, the result is
     * null.
     */
    private DeviceSettings readDeviceSettings(final JSONObject parameters) throws JSONException {
        DeviceSettings settings = null;
        try {
            final DeviceSettings[] allDeviceSettings = Jsoner.readArray(parameters, DEVICE_SETTINGS, DeviceSettings.class, false);
            if (!ArrayUtils.isEmpty(allDeviceSettings)) {
                for (DeviceSettings curDeviceSettings : allDeviceSettings) {
                    if (curDeviceSettings != null && curDeviceSettings.checkSuitable()) {
                        // первый подходящий
                        settings = curDeviceSettings;
                        break;
                    }
                }
            }
        } catch (JSONException jsonE) {
            L.e(jsonE);
            // не выкидываем эксепшн
            settings = null;
        }
        return settings;
    }

    /**
     * Same first-suitable rule as readDeviceSettings; the result is only a candidate, because the
     * constructor still drops it if the banner fails.
     */
    private AdvCampaign readAdvCampaign(final JSONObject parameters) {
        AdvCampaign campaign = null;
        try {
            final AdvCampaign[] advCampaigns = Jsoner.readArray(parameters, CAMPAIGNS, AdvCampaign.class, false);
            if (!ArrayUtils.isEmpty(advCampaigns)) {
                for (AdvCampaign curCampaign : advCampaigns) {
                    if (curCampaign != null && curCampaign.checkSuitable()) {
                        // первый подходящий
                        campaign = curCampaign;
                        break;
                    }
                }
            }
        } catch (JSONException jsonE) {
            L.e(jsonE);
            campaign = null;
        }
        return campaign;
    }

    /**
     * Checks the banner's validity again at call time, so it can be false even though the
     * constructor accepted the banner.
     */
    public boolean hasAdvCampaignBanner() {
        return AdvCampaign != null && AdvCampaign.BannerProvider != null && AdvCampaign.BannerProvider.hasValidBanner();
    }

    /**
     * Falls back to AdvTimeoutParams.DEFAULT when the parameters block was absent or Jsoner.read
     * returned null.
     */
    public AdvTimeoutParams getAdvTimeoutParams() {
        return (AdvTimeoutParams_2 != null) ?
                AdvTimeoutParams_2 :
                AdvTimeoutParams.DEFAULT;
    }

    /**
     * Null-tolerant form for callers that may not have a VersionInfo yet; a null argument also
     * yields AdvTimeoutParams.DEFAULT.
     */
    @NonNull
    public static AdvTimeoutParams getAdvTimeoutParams(final VersionInfo versionInfo) {
        return (versionInfo != null) ?
                versionInfo.getAdvTimeoutParams() :
                AdvTimeoutParams.DEFAULT;
    }
}
