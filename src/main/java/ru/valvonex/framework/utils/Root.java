/*
 * Checks for signs of a rooted device: isDeviceRooted reports true if the build tags contain
 * "test-keys" or a fixed superuser APK path exists, while checkRootMethod3 asks ExecShell to run
 * its su check.
 */
package ru.valvonex.framework.utils;

import android.os.Build;

import java.io.File;

@SuppressWarnings("WeakerAccess")
public class Root {
    public static boolean isDeviceRooted() {
        return checkRootMethod1() || checkRootMethod2();
    }

    public static boolean checkRootMethod1() {
        String buildTags = Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    public static boolean checkRootMethod2() {
        boolean result;
        try {
            final File file = new File("/system/app/Superuser.apk");
            result = file.exists();
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public static boolean checkRootMethod3() {
        return new ExecShell().executeCommand(ExecShell.SHELL_CMD.check_su_binary) != null;
    }
}
