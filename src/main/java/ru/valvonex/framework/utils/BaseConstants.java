package ru.valvonex.framework.utils;

import android.os.Build;

import ru.valvonex.framework.BuildConfig;

/**
 * Constants of the framework's clients.
 */
public final class BaseConstants {
    /**
     * Built once when the class loads, from this build's version name and this device's Android
     * release and model.
     */
    public static final String USER_AGENT = "ValvonexFramework/" + BuildConfig.VERSION_NAME
            + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    /** Ad servers answer browsers only. */
    public static final String USER_AGENT_FOR_ADV = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; "
            + Build.MODEL + ") AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36";
    /** This build is no partner's: no partner id goes with the requests. */
    public static final String PARTNER_ID = "";
    public static final String VKONTAKTE_APP_ID = "YOUR_VKONTAKTE_APP_ID";
    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    public static final String TNS_TAB_PLATFORM = "android_tab";
    public static final String TNS_PHONE_PLATFORM = "android_phone";

    private BaseConstants() {
    }

    /** The subsite's name in requests, or null for none (an id of 0 or less). */
    public static String getSubsite(final int subsiteId) {
        // For example, 7 gives "s7".
        return subsiteId > 0 ? "s" + subsiteId : null;
    }

    /** Settings a developer may change at run time. */
    public static final class DevelopOptions {
        /** When set, payments redirect here instead of to the payment system's page. */
        public static String sPurchaseRedirectUrl = null;

        private DevelopOptions() {
        }
    }

    /** Marks the classes that sign in through social networks. */
    public interface SocialKeys {
    }
}
