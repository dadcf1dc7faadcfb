/*
 * Static helpers that convert dip to pixels, read the package version and look up resources of the
 * platform's android package by name. Each by-name lookup resolves an identifier with
 * getIdentifier and reads the value only when that identifier is positive. Otherwise it returns a
 * fallback: null for strings and drawables, 0 for colors and dimensions. The bar-size getters only
 * pass a system dimension name to getAndroidDimensionPixelSize. Inputs are checked with junit
 * Assert, which throws on a null context or an empty name.
 */
package ru.valvonex.framework.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;

import junit.framework.Assert;

import ru.valvonex.framework.R;

public class ResourceUtils {
    /**
     * These are resource type and package names for getIdentifier; the bar dimensions are system
     * resources, not app ones.
     */
    private static final String TYPE_DIMEN = "dimen";
    private static final String DIMEN_STATUS_BAR_HEIGHT = "status_bar_height";
    private static final String DIMEN_NAVIGATION_BAR_HEIGHT = "navigation_bar_height";
    private static final String DIMEN_NAVIGATION_BAR_HEIGHT_LANDSCAPE = "navigation_bar_height_landscape";
    private static final String DIMEN_NAVIGATION_BAR_WIDTH = "navigation_bar_width";
    private static final String TYPE_DRAWABLE = "drawable";
    private static final String TYPE_STRING = "string";
    private static final String TYPE_COLOR = "color";
    private static final String PACKAGE_ANDROID = "android";

    /**
     * Конвертирует абстрактные пиксели в пиксели устройства.
     */
    public static int dipToPx(Context context, int dip) {
        Assert.assertNotNull(context);
        Resources r = context.getResources();
        // applyDimension multiplies by display density and the cast truncates, e.g. 3 dip at
        // density 1.5 gives 4.5, returned as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dip, r.getDisplayMetrics());
    }

    /**
     * Возвращает версию пакета
     */
    public static String getVersion(Context context) {
        Assert.assertNotNull(context);
        // Stays empty when the package lookup fails, so callers get "" rather than an exception.
        String version = "";
        try {
            // Flags 0 request no extra data; only versionName is read.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            L.e(e);
        }
        return version;
    }

    /**
     * Возвращает версию приложения
     */
    public static String getApplicationVersion(Context context) {
        Assert.assertNotNull(context);
        // The result of getVersion is passed as the format argument of the app_version string
        // resource.
        return context.getString(R.string.app_version, getVersion(context));
    }

    /**
     * Загружает строку android
     */
    public static String getAndroidString(Context context, String stringResourceName) {
        Assert.assertNotNull(context);
        // A null or empty name fails here, before any lookup.
        Assert.assertFalse(TextUtils.isEmpty(stringResourceName));

        String value = null;
        int identifier = context.getResources().getIdentifier(stringResourceName, ResourceUtils.TYPE_STRING, PACKAGE_ANDROID);
        // getIdentifier returns 0 when no resource of that name and type exists, so the read is
        // skipped and null is returned.
        if (identifier > 0)
            value = context.getResources().getString(identifier);
        return value;
    }

    /**
     * Загружает цвет android
     */
    public static int getAndroidColor(Context context, String colorResourceName) {
        Assert.assertNotNull(context);
        Assert.assertFalse(TextUtils.isEmpty(colorResourceName));

        // The 0 fallback equals a real fully transparent black color, so callers cannot tell a
        // missing color from that one.
        int value = 0;
        int identifier = context.getResources().getIdentifier(colorResourceName, ResourceUtils.TYPE_COLOR, PACKAGE_ANDROID);
        if (identifier > 0)
            value = context.getResources().getColor(identifier);
        return value;
    }

    /**
     * Загружает drawable android
     */
    public static Drawable getAndroidDrawable(Context context, String drawableResourceName) {
        Assert.assertNotNull(context);
        Assert.assertFalse(TextUtils.isEmpty(drawableResourceName));

        Drawable value = null;
        int identifier = context.getResources().getIdentifier(drawableResourceName, ResourceUtils.TYPE_DRAWABLE, PACKAGE_ANDROID);
        if (identifier > 0)
            value = context.getResources().getDrawable(identifier);
        return value;
    }

    /**
     * Загружает параметр android
     */
    public static int getAndroidDimensionPixelSize(Context context, String dimensionResourceName) {
        Assert.assertNotNull(context);
        Assert.assertFalse(TextUtils.isEmpty(dimensionResourceName));

        int value = 0;
        int identifier = context.getResources().getIdentifier(dimensionResourceName, TYPE_DIMEN, PACKAGE_ANDROID);
        // getDimensionPixelSize converts the dimension to whole pixels for the current display
        // density.
        if (identifier > 0)
            value = context.getResources().getDimensionPixelSize(identifier);
        return value;
    }

    /**
     * Получить высоту статус-бара
     */
    public static int getStatusBarHeight(Context context) {
        // Returns 0 on platforms that define no status_bar_height dimension.
        return getAndroidDimensionPixelSize(context, DIMEN_STATUS_BAR_HEIGHT);
    }

    /**
     * Получить высоту навигационного бара (портретная ориентация)
     */
    public static int getNavigationBarHeight(Context context) {
        return getAndroidDimensionPixelSize(context, DIMEN_NAVIGATION_BAR_HEIGHT);
    }

    /**
     * Получить высоту навигационного бара (ландшафтная ориентация)
     */
    public static int getNavigationBarHeightLandscape(Context context) {
        return getAndroidDimensionPixelSize(context, DIMEN_NAVIGATION_BAR_HEIGHT_LANDSCAPE);
    }

    /**
     * Получить ширину навигационного бара
     */
    public static int getNavigationBarWidth(Context context) {
        return getAndroidDimensionPixelSize(context, DIMEN_NAVIGATION_BAR_WIDTH);
    }
}
