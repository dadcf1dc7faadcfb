/*
 * Static helpers for device identity, screen, keyboard, text and threading. DeviceParameters
 * gathers device, package, installation id and signed-in user into one ordered map.
 * writeCrashlyticsDeviceParameters refreshes that map and copies it into crash reports, so the
 * values are only as current as the last refresh. getUid creates the installation id on first use
 * and returns the stored one after that.
 */
package ru.valvonex.framework.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.crashlytics.android.Crashlytics;
import com.zendevia.asyncmvp.core.PreferencesManager;
import com.zendevia.asyncmvp.core.Presenter;

import org.apache.commons.lang3.StringEscapeUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import ru.valvonex.framework.R;
import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.value.User;

/**
 * Device, screen and text helpers. Those without a Context use the application's, which the
 * Presenter holds.
 */
public final class BaseUtils {
    /**
     * Preference key under which the installation id persists between launches.
     */
    private static final String PREF_UID = "pref_uid";

    private BaseUtils() {
    }

    /** The parameters that describe this device and its user in reports. */
    public enum DeviceParameters {
        INSTANCE;

        /**
         * Insertion order is kept, so readers see the keys in the order updateUserParams puts
         * them.
         */
        private final Map<String, String> mParams = new LinkedHashMap<>();

        /**
         * Synchronized together with get, so a reader never copies a half-updated map.
         */
        public synchronized void updateUserParams(final Context context) {
            mParams.put("device", getDeviceModel());
            mParams.put("os_version", Build.VERSION.RELEASE);
            mParams.put("package", context.getPackageName());
            mParams.put("uid", getUid());
            final User user = UserController.getInstance().getIviUser();
            // The key is written even with no signed-in user, with an empty value, so it
            // overwrites any earlier user's id.
            mParams.put("user_id", user != null ? String.valueOf(user.id) : "");
        }

        synchronized Map<String, String> get() {
            // Returns a copy, so callers can iterate it outside the lock while updates go on.
            return new LinkedHashMap<>(mParams);
        }
    }

    /** This installation's id, made once and kept in the preferences. */
    public static synchronized String getUid() {
        // The method is synchronized so two first calls cannot each make and store a different id.
        String uid = PreferencesManager.getInst().get(PREF_UID, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            PreferencesManager.getInst().put(PREF_UID, uid);
        }
        return uid;
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** "" for no minutes. */
    public static String getMinutesText(final Resources resources, final int minutes) {
        // Zero or negative minutes give "". For example, 90 fills the format string with 90.
        return minutes > 0 ? resources.getString(R.string.minutes_text, minutes) : "";
    }

    public static boolean isLand(final Context context) {
        return isLand(context.getResources().getConfiguration());
    }

    public static boolean isLand(final Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Null when the text is not a whole number. */
    public static Integer tryParseInt(final String text) {
        if (text == null)
            return null;
        try {
            // Trimmed first, so " 42 " gives 42. "4.2" or a value beyond the int range gives null.
            return Integer.valueOf(text.trim());
        } catch (final NumberFormatException e) {
            return null;
        }
    }

    public static void hideSoftKeyboard(final View view) {
        final InputMethodManager keyboard = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void toggleSoftKeyboard(final Context context) {
        final InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard even when the user did not ask for it.
        keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /** The text with its Java escapes (\n, \", \u0410, ...) turned into the characters. */
    public static String unescapeJava(final String text) {
        return StringEscapeUtils.unescapeJava(text);
    }

    /** Runs on the view's UI thread: now when called there, else posted to the view. */
    public static void runOnUiThread(final Runnable runnable, final View view) {
        // On the main thread it runs at once. Otherwise it is posted to the view, and if the view
        // refuses the post, to a main-looper Handler.
        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else if (!view.post(runnable))
            new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The device's time zone id, such as "Europe/Moscow". */
    public static String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    public static float getDeviceFontScale(final Resources resources) {
        return resources.getConfiguration().fontScale;
    }

    public static Point getDisplaySize() {
        final WindowManager windows = (WindowManager) Presenter.getInst().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        final Point size = new Point();
        // Reads the default display's size into the point.
        windows.getDefaultDisplay().getSize(size);
        return size;
    }

    public static boolean isTablet() {
        // A smallest screen width of 600 dp or more counts as a tablet, whatever the current
        // orientation.
        return Presenter.getInst().getApplicationContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** The MD5 digest of the UTF-8 text, in lower-case hex. */
    public static String getMd5Hash(final String text) {
        try {
            // The text is encoded as UTF-8 before hashing, and the hex is lower-cased whatever
            // case toHex returns.
            return HexUtils.toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))).toLowerCase();
        } catch (final NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /** Crash reports then carry this device's parameters. */
    public static void writeCrashlyticsDeviceParameters(final Context context) {
        // Refreshes first so the report carries the current user and id, not values from an
        // earlier update.
        DeviceParameters.INSTANCE.updateUserParams(context);
        for (final Map.Entry<String, String> param : DeviceParameters.INSTANCE.get().entrySet())
            Crashlytics.setString(param.getKey(), param.getValue());
    }
}
