/*
 * Builds the JavaScript that hands creative parameters to an ad and decides whether MRAID ads are
 * used.
 */
package ru.valvonex.framework.utils;

import android.os.Build;

import ru.valvonex.framework.media.remoteplayer.RemoteDeviceController;
import ru.valvonex.framework.model.value.Adv;
import ru.valvonex.framework.model.value.VersionInfo;

public class MraidUtils {
    private static boolean isMraidSupported = true;
    private static final String CPU_ABI_X86 = "x86".toLowerCase();
    private static final String INJECT_JAVASCRIPT = "var IVI_creativeparams = {" +
            "useMraidOpenForTrackingClicks: \"true\"," +
            "order_id: \"%1$s\", campaign_id: \"%2$s\", uid: \"%3$s\"}";

    public static String createScript(Adv adv) {
        // The positional placeholders take, in order, the ad's order_id, campaign_id and
        // BaseUtils.getUid().
        return String.format(INJECT_JAVASCRIPT, adv.order_id, adv.campaign_id, BaseUtils.getUid());
    }

    public static boolean needMraid(VersionInfo versionInfo) {
        // True only when the switch is on, no remote device is connected, the API level is at
        // least 14, and versionInfo is non-null with enable_mraid set.
        return isMraidSupported
                && !RemoteDeviceController.INSTANCE.hasConnectedDevice()
                && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                && (versionInfo != null && versionInfo.enable_mraid);
    }

    public static void setMraidSupported(boolean supported) {
        isMraidSupported = supported;
    }
}
