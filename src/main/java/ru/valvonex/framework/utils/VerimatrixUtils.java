/*
 * Produces a fixed-format device identifier and caches it in preferences under PREF_DEVICE_ID.
 * getDeviceId returns the cached value, or calls generateDeviceId once and stores the result.
 * generateDeviceId tries the telephony device id, then Settings.Secure.ANDROID_ID, then the Wi-Fi
 * MAC address. It pads or cuts the first non-null one to DEVICE_ID_LEN characters after
 * DEVICE_ID_PREFIX.
 */
package ru.valvonex.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zendevia.asyncmvp.core.PreferencesManager;

import java.util.Arrays;

public class VerimatrixUtils {

    /**
     * Returned as is, 17 characters and unpadded, when no source yields an id.
     */
    private static final String DEVICE_ID_IS_NOT_SET = "NXP_SW_ID_not_set";
    private static final int DEVICE_ID_LEN = 28;
    private static final String DEVICE_ID_PREFIX = "NXP_SW_ID_";
    /**
     * Holds DEVICE_ID_LEN '0' characters, and padding is cut from its start. The prefix takes 10
     * characters, so at most 18 are ever needed and the substring stays in range.
     */
    private static final String EMPTY_DEVICE_ID;

    static {
        char[] emptyIdArray = new char[DEVICE_ID_LEN];
        Arrays.fill(emptyIdArray, '0');
        EMPTY_DEVICE_ID = new String(emptyIdArray);
    }

    /**
     * Возвращает уникальный идентификационный номер в верной форме (28 символов) для
     * Verimatrix. Сгенерированный номер сохраняется в настройках.
     */
    public static String getDeviceId(Context context) {
        String uniqueID = PreferencesManager.getInst().get("PREF_DEVICE_ID", null);
        // Whatever generateDeviceId returns is stored, including the not-set marker, so later
        // calls return it without trying the sources again.
        if (uniqueID == null) {
            uniqueID = generateDeviceId(context);
            PreferencesManager.getInst().put("PREF_DEVICE_ID", uniqueID);
        }
        return uniqueID;
    }

    private static String generateDeviceId(Context context) {
        String uniqueID = null;
        TelephonyManager phoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (phoneManager != null) {
            // getDeviceId throws SecurityException without the phone-state permission; the next
            // source is then tried.
            try {
                uniqueID = phoneManager.getDeviceId();
            } catch (SecurityException ignored) {
            }
        }
        if (uniqueID != null) {
            L.dTag("VerimatrixId", "Id: ", uniqueID);
        } else {
            // ANDROID_ID is read only on API 9 and newer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                uniqueID = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                if (uniqueID != null) {
                    L.dTag("VerimatrixId", "Id: ", uniqueID);
                }
            }
            if (uniqueID == null) {
                // Fall back to the Wi-Fi MAC address
                NetworkInfo wifiNetwork = null;
                try {
                    wifiNetwork = ((ConnectivityManager)
                            context.getSystemService(Context.CONNECTIVITY_SERVICE))
                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                } catch (SecurityException ignored) {
                }
                // The MAC is read only while a Wi-Fi network is connected and Wi-Fi is enabled;
                // otherwise the id stays null.
                if (wifiNetwork != null && wifiNetwork.getState() == NetworkInfo.State.CONNECTED) {
                    try {
                        WifiManager wifiManager = (WifiManager)
                                context.getSystemService(Context.WIFI_SERVICE);
                        if (wifiManager.isWifiEnabled()) {
                            uniqueID = wifiManager.getConnectionInfo().getMacAddress();
                        }
                    } catch (SecurityException ignored) {
                    }
                    if (uniqueID != null) {
                        L.dTag("VerimatrixId", "Id: ", uniqueID);
                    }
                }
            }
        }

        if (uniqueID != null) {
            StringBuilder str = new StringBuilder(DEVICE_ID_PREFIX);
            // With the 10-character prefix, a 16-character ANDROID_ID gives 28 - 26 = 2, so two
            // zeros go before the id. A 17-character MAC gives one zero.
            int toAddLen = DEVICE_ID_LEN - (str.length() + uniqueID.length());
            if (toAddLen > 0) {
                str.append(EMPTY_DEVICE_ID.substring(0, toAddLen)).append(uniqueID);
            } else {
                str.append(uniqueID);
                str.setLength(DEVICE_ID_LEN);
            }
            uniqueID = str.toString();
        }
        if (uniqueID == null) {
            Log.w("LVMediaPlayer", "Cannot generate Unique ID, try turning on Wifi");
            uniqueID = DEVICE_ID_IS_NOT_SET;
        }
        return uniqueID;
    }
}
