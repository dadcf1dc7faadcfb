/*
 * Loads the native core library at most once per process and reports whether it succeeded. The
 * first caller tries the load under sLibraryLock, and the outcome, failure included, is cached in
 * sLibraryLoaded and never retried.
 */
package ru.valvonex.framework.utils;

import android.content.Context;
import android.os.Build;

import junit.framework.Assert;

import org.chromium.base.library_loader.LibraryLoader;

public class IviXWalkLibraryChecker {

    private static final Object sLibraryLock = new Object();

    /**
     * null means not yet tried; volatile lets the unlocked check see a value set inside the lock.
     */
    private static volatile Boolean sLibraryLoaded = null;

    public static final String XWALK_LIB_SO_FILENAME = "libxwalkcore.so";

    public static boolean isXwalkLoaded(Context context) {
        if (sLibraryLoaded == null) {
            synchronized (sLibraryLock) {
                // Checked again under the lock so that racing callers load only once.
                if (sLibraryLoaded == null) {
                    try {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && (context != null)) {
                            // Below API 17 the library is first loaded directly from the app's lib directory
                            System.load("/data/data/" + context.getPackageName() + "/lib/" + XWALK_LIB_SO_FILENAME);
                        }
                        LibraryLoader.get(1).loadNow(context, true);
                        sLibraryLoaded = true;
                    } catch (Throwable t) {
                        L.e(t);
                        sLibraryLoaded = false;
                    }
                }
            }
        }
        Assert.assertNotNull(sLibraryLoaded);
        return sLibraryLoaded;
    }
}
