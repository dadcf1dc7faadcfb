package com.belnevel.mediaapp.provider;

import android.net.Uri;

/**
 * Definition of the "MediaApp" content provider.
 * The content provider allows to access user's login and operator name stored in "user.json".
 */
public class ProviderContract {

    public static final String CONTENT_AUTHORITY = "tv.sybedor.almagroup.mediaapp_provider";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final String PATH_USER = "user";

    public static final String USER_FILE = "user.json";

    /**
     * Keys used both as JSON field names in the user file and as cursor column names.
     */
    public static final String USER_LOGIN = "user_login";
    public static final String USER_OPERATOR = "user_operator";
    /**
     * Neither provider shown reads or writes this key.
     */
    public static final String USER_REGION = "user_region";
}
