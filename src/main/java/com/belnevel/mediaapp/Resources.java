/*
 * Gives the app's generated resource ids a second set of names, grouped into nested classes that
 * mirror R's string, id, layout and drawable classes. Most names add a MEDIAAPP_ prefix to the R
 * name, for example MEDIAAPP_EXIT_DIALOG_TITLE resolves to R.string.EXIT_DIALOG_TITLE, while
 * layouts keep their R names unchanged. Names that have no resource in this build are set to
 * NO_RESORCE, so code written against these names compiles even where a view is absent and must
 * test for that value before use.
 */
package com.belnevel.mediaapp;

public class Resources {

    /**
     * Sentinel for names with no resource here; callers must compare against it before passing the
     * value to any resource lookup.
     */
    public final static int NO_RESORCE = -1;

    /**
     * Lowercase class names mirror R, so code reads Resources.string.X the way it would read
     * R.string.X.
     */
    public class string {
        /**
         * The three strings of the initialization error dialog: title, message and button label.
         */
        public final static int MEDIAAPP_INITIALIZATION_ERROR_TITLE  = tv.sybedor.almagroup.R.string.INITIALIZATION_ERROR_TITLE;
        public final static int MEDIAAPP_INITIALIZATION_ERROR_MESSAGE = tv.sybedor.almagroup.R.string.INITIALIZATION_ERROR_MESSAGE;
        public final static int MEDIAAPP_INITIALIZATION_ERROR_BUTTON = tv.sybedor.almagroup.R.string.INITIALIZATION_ERROR_BUTTON;
        
        /**
         * The exit confirmation dialog's title, message and two answer labels.
         */
        public final static int MEDIAAPP_EXIT_DIALOG_TITLE = tv.sybedor.almagroup.R.string.EXIT_DIALOG_TITLE;
        public final static int MEDIAAPP_EXIT_DIALOG_MESSAGE = tv.sybedor.almagroup.R.string.EXIT_DIALOG_MESSAGE;
        public final static int MEDIAAPP_EXIT_DIALOG_YES_BUTTON = tv.sybedor.almagroup.R.string.EXIT_DIALOG_YES_BUTTON;
        public final static int MEDIAAPP_EXIT_DIALOG_NO_BUTTON = tv.sybedor.almagroup.R.string.EXIT_DIALOG_NO_BUTTON;
    }

    /**
     * View ids; the layout containers map to camelCase R ids, while most other entries keep the
     * same name as in R.
     */
    public class id {
        public final static int MEDIAAPP_MAIN_LAYOUT = tv.sybedor.almagroup.R.id.mainLayout;

        public final static int MEDIAAPP_DEFAULT_FOCUS_LAYOUT = tv.sybedor.almagroup.R.id.defaultFocusLayout;

        public final static int MEDIAAPP_IRDETO_LAYOUT = tv.sybedor.almagroup.R.id.irdetoLayout;

        public final static int MEDIAAPP_IVI_LAYOUT = tv.sybedor.almagroup.R.id.iviLayout;

        /**
         * The login egg and top bar, like both input headers, map to NO_RESORCE, so login code
         * must skip those views here.
         */
        public final static int MEDIAAPP_LOGIN_EGG = NO_RESORCE;
        public final static int MEDIAAPP_LOGIN_TOP_BAR = NO_RESORCE;
        public final static int MEDIAAPP_LOGIN_HEADER = tv.sybedor.almagroup.R.id.MEDIAAPP_LOGIN_HEADER;
        public final static int MEDIAAPP_LOGIN = tv.sybedor.almagroup.R.id.MEDIAAPP_LOGIN;
        public final static int MEDIAAPP_PASSWORD_INPUT_HEADER = NO_RESORCE;
        public final static int MEDIAAPP_PASSWORD = tv.sybedor.almagroup.R.id.MEDIAAPP_PASSWORD;
        public final static int MEDIAAPP_QRCODE = tv.sybedor.almagroup.R.id.MEDIAAPP_QRCODE;
        public final static int MEDIAAPP_LOGIN_INPUT_HEADER = NO_RESORCE;
        public final static int MEDIAAPP_QUERY = tv.sybedor.almagroup.R.id.MEDIAAPP_QUERY;
        public final static int MEDIAAPP_SERVER = tv.sybedor.almagroup.R.id.MEDIAAPP_SERVER;
        public final static int MEDIAAPP_WEBSOCKET_SERVER = tv.sybedor.almagroup.R.id.MEDIAAPP_WEBSOCKET_SERVER;
        public final static int MEDIAAPP_WEBSOCKET_PORT = tv.sybedor.almagroup.R.id.MEDIAAPP_WEBSOCKET_PORT;
        public final static int MEDIAAPP_LOGIN_BUTTON = tv.sybedor.almagroup.R.id.MEDIAAPP_LOGIN_BUTTON;
        public final static int MEDIAAPP_LOGIN_EXTERNAL_LINK_BUTTON = tv.sybedor.almagroup.R.id.MEDIAAPP_LOGIN_EXTERNAL_LINK_BUTTON;
        /**
         * The EULA link, EULA placeholder and reset-password button are all absent, so those
         * features have no view to bind.
         */
        public final static int MEDIAAPP_LOGIN_EULA_LINK_BUTTON = NO_RESORCE;
        public final static int MEDIAAPP_LOGIN_EULA_PLACE = NO_RESORCE;
        public final static int MEDIAAPP_RESET_PASSWORD_BUTTON  = NO_RESORCE;
        
        /**
         * The channel list view and the ids for one channel entry's button, description and title.
         */
        public final static int MEDIAAPP_CHANNELS = tv.sybedor.almagroup.R.id.MEDIAAPP_CHANNELS;
        public final static int MEDIAAPP_CHANNEL_BUTTON = tv.sybedor.almagroup.R.id.MEDIAAPP_CHANNEL_BUTTON;
        public final static int MEDIAAPP_CHANNEL_DESC = tv.sybedor.almagroup.R.id.MEDIAAPP_CHANNEL_DESC;
        public final static int MEDIAAPP_CHANNEL_TITLE = tv.sybedor.almagroup.R.id.MEDIAAPP_CHANNEL_TITLE;
       
        /**
         * The OpenGL and video views used for rendering, plus the footer and cancel button.
         */
        public final static int MEDIAAPP_OPENGL_VIEW = tv.sybedor.almagroup.R.id.openGLView;
        public final static int MEDIAAPP_VIDEO_VIEW = tv.sybedor.almagroup.R.id.videoView;
        public final static int MEDIAAPP_FOOTER = tv.sybedor.almagroup.R.id.MEDIAAPP_FOOTER;
        public final static int MEDIAAPP_CANCEL_BUTTON = tv.sybedor.almagroup.R.id.MEDIAAPP_CANCEL_BUTTON;
        
        /**
         * Every EULA view id is absent here, even though EULA layouts exist below.
         */
        public final static int MEDIAAPP_EULA_HEADER = NO_RESORCE;
        public final static int MEDIAAPP_EULA_WEB_VIEW = NO_RESORCE;
        public final static int MEDIAAPP_EULA_AGREE = NO_RESORCE;
        public final static int MEDIAAPP_EULA_CANCEL = NO_RESORCE;

        /**
         * Views for status text, error text and the busy spinner.
         */
        public final static int MEDIAAPP_MESSAGE_TEXT = tv.sybedor.almagroup.R.id.MEDIAAPP_MESSAGE_TEXT;
        public final static int MEDIAAPP_ERROR_TEXT = tv.sybedor.almagroup.R.id.MEDIAAPP_ERROR_TEXT;
        public final static int MEDIAAPP_SPINNER = tv.sybedor.almagroup.R.id.MEDIAAPP_SPINNER;

        /**
         * Fields of the system information screen, one per device property shown.
         */
        public final static int MEDIAAPP_FIRMWARE_VERSION = tv.sybedor.almagroup.R.id.MEDIAAPP_FIRMWARE_VERSION;
        public final static int MEDIAAPP_MODEL_NAME = tv.sybedor.almagroup.R.id.MEDIAAPP_MODEL_NAME;
        public final static int MEDIAAPP_KERNEL_VERSION = tv.sybedor.almagroup.R.id.MEDIAAPP_KERNEL_VERSION;
        public final static int MEDIAAPP_OS_VERSION = tv.sybedor.almagroup.R.id.MEDIAAPP_OS_VERSION;
        public final static int MEDIAAPP_OS = tv.sybedor.almagroup.R.id.MEDIAAPP_OS;
        public final static int MEDIAAPP_MEMORY_CLASS = tv.sybedor.almagroup.R.id.MEDIAAPP_MEMORY_CLASS;

        /**
         * Buttons of the system settings window.
         */
        public final static int MEDIAAPP_SYSTEM_SETTINGS_PROD_BUTTON = tv.sybedor.almagroup.R.id.MEDIAAPP_SYSTEM_SETTINGS_PROD_BUTTON;
        public final static int MEDIAAPP_SYSTEM_SETTINGS_SAVE_BUTTON = tv.sybedor.almagroup.R.id.MEDIAAPP_SYSTEM_SETTINGS_SAVE_BUTTON;
        public final static int MEDIAAPP_SYSTEM_SETTINGS_RC_BUTTON = tv.sybedor.almagroup.R.id.MEDIAAPP_SYSTEM_SETTINGS_RC_BUTTON;
        public final static int MEDIAAPP_SYSTEM_SETTINGS_DEFAULTS_BUTTON = tv.sybedor.almagroup.R.id.MEDIAAPP_SYSTEM_SETTINGS_DEFAULTS_BUTTON;
        public final static int MEDIAAPP_SYSTEM_SETTINGS_CANCEL_BUTTON = tv.sybedor.almagroup.R.id.MEDIAAPP_SYSTEM_SETTINGS_CANCEL_BUTTON;
        public final static int MEDIAAPP_SYSTEM_SETTINGS_SYSTEM_INFO_BUTTON = tv.sybedor.almagroup.R.id.MEDIAAPP_SYSTEM_SETTINGS_SYSTEM_INFO_BUTTON;

        


    }

    /**
     * Layout names are identical to their R names; login comes in three variants and EULA in two.
     */
    public class layout {
     
        public final static int com_tangible_games_main = tv.sybedor.almagroup.R.layout.com_tangible_games_main;
        public final static int com_tangible_games_search = tv.sybedor.almagroup.R.layout.com_tangible_games_search;
        public final static int com_tangible_games_search_child = tv.sybedor.almagroup.R.layout.com_tangible_games_search_child;

        public final static int com_tangible_games_login_stb = tv.sybedor.almagroup.R.layout.com_tangible_games_login_stb;
        public final static int com_tangible_games_login = tv.sybedor.almagroup.R.layout.com_tangible_games_login;
        public final static int com_tangible_games_login_phone = tv.sybedor.almagroup.R.layout.com_tangible_games_login_phone;
        public final static int com_tangible_games_eula = tv.sybedor.almagroup.R.layout.com_tangible_games_eula;
        public final static int com_tangible_games_eula_phone = tv.sybedor.almagroup.R.layout.com_tangible_games_eula_phone;
        public final static int com_tangible_games_system_settings_window = tv.sybedor.almagroup.R.layout.com_tangible_games_system_settings_window;
        public final static int com_tangible_games_system_info = tv.sybedor.almagroup.R.layout.com_tangible_games_system_info;
    }

    public class drawable {
        /**
         * The only drawable whose name differs from R, mapping com_tangible_games_empty to
         * R.drawable.empty.
         */
        public final static int com_tangible_games_empty = tv.sybedor.almagroup.R.drawable.empty;

        public final static int color_cursor = tv.sybedor.almagroup.R.drawable.color_cursor;

        /**
         * Same resource the audio service sets directly as the notification's small icon.
         */
        public final static int ic_notification = tv.sybedor.almagroup.R.drawable.ic_notification;
    }

}
