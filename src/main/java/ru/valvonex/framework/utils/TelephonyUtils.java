/*
 * Builds hexadecimal identifier strings for the cells the phone is registered on. getCellIds
 * prefers getAllCellInfo on API 17 and above and formats each registered GSM, WCDMA or LTE entry
 * with its own method. Each of these packs the country code, network code, area code and cell id,
 * then appends signal fields read by reflection through getInt; other cell types are skipped. When
 * that list is null or empty, or on older APIs, it builds at most one id from the network operator
 * string and a GsmCellLocation, and otherwise returns an empty list.
 */
package ru.valvonex.framework.utils;

import android.os.Build;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class TelephonyUtils {
    /**
     * Reads an int field by name, whatever its access modifier, from the object's runtime class
     * and restores the previous accessibility in finally. getDeclaredField does not search
     * superclasses, so a field declared higher up throws NoSuchFieldException.
     */
    private static final int getInt(Object o, String name) throws NoSuchFieldException, IllegalAccessException {
        Field f = o.getClass().getDeclaredField(name);
        boolean accessible = f.isAccessible();
        f.setAccessible(true);
        try {
            return f.getInt(o);
        } finally {
            f.setAccessible(accessible);
        }
    }

    private static String formatGsmCellId(CellInfoGsm cellInfo) {
        final CellIdentityGsm identity = cellInfo.getCellIdentity();
        final CellSignalStrengthGsm strength = cellInfo.getCellSignalStrength();

        final int mcc = identity.getMcc();
        final int mnc = identity.getMnc();
        final int lac = identity.getLac();

        // These getters return Integer.MAX_VALUE for an unknown value; if any of the three is
        // unknown, the cell gets no id.
        if (mcc != Integer.MAX_VALUE && mnc != Integer.MAX_VALUE && lac != Integer.MAX_VALUE) {
            String gsmCellId;
            final String mnc3d;
            // Pads two-digit network codes to three characters with a trailing F, so 1 becomes
            // "01F" while 250 stays "250".
            if (mnc < 100) {
                mnc3d = String.format(Locale.US, "%02dF", mnc);
            } else {
                mnc3d = String.format(Locale.US, "%03d", mnc);
            }
            // Area code and cell id are each masked to 16 bits and printed as 4 hex digits.
            // Example: mcc 250, mnc 1, lac 0x1A2B, cid 0x3C4D gives "0025001F1A2B3C4D".
            gsmCellId = String.format(Locale.US, "00%03d%s%04X%04X", mcc, mnc3d, (lac & 0xffff), identity.getCid() & 0xffff);
            // If either reflective read fails, the exception is printed and the id is returned
            // without a signal suffix. Example suffix: strength 20 and error rate 99 give
            // "001463".
            try {
                final int gsm = getInt(strength, "mSignalStrength");
                final int qal = getInt(strength, "mBitErrorRate");
                gsmCellId += String.format("00%02X%02X", gsm & 0xff, qal & 0xff);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            return gsmCellId;
        }

        return null;
    }

    private static String formatWcdmaCellId(CellInfoWcdma cellInfo) {
        final CellIdentityWcdma identity = cellInfo.getCellIdentity();
        final CellSignalStrengthWcdma strength = cellInfo.getCellSignalStrength();

        final int mcc = identity.getMcc();
        final int mnc = identity.getMnc();
        final int lac = identity.getLac();
        if (mcc != Integer.MAX_VALUE && mnc != Integer.MAX_VALUE && lac != Integer.MAX_VALUE) {
            String wcdmaCellId;
            final String mnc3d;
            if (mnc < 100) {
                mnc3d = String.format(Locale.US, "%02dF", mnc);
            } else {
                mnc3d = String.format(Locale.US, "%03d", mnc);
            }
            // Same layout as GSM with prefix "11", but the cell id is masked to 28 bits and
            // printed as 8 hex digits, so its first digit is always 0.
            wcdmaCellId = String.format(Locale.US, "11%03d%s%04X%08X", mcc, mnc3d, (lac & 0xffff), identity.getCid() & 0xfffffff);
            try {
                final int gsm = getInt(strength, "mSignalStrength");
                final int qal = getInt(strength, "mBitErrorRate");
                wcdmaCellId += String.format("00%02X%02X", gsm & 0xff, qal & 0xff);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            return wcdmaCellId;
        }
        return null;
    }

    private static String formatLteCellId(CellInfoLte cellInfo) {
        final CellIdentityLte identity = cellInfo.getCellIdentity();
        final CellSignalStrengthLte strength = cellInfo.getCellSignalStrength();

        final int mcc = identity.getMcc();
        final int mnc = identity.getMnc();
        final int tac = identity.getTac();
        if (mcc != Integer.MAX_VALUE && mnc != Integer.MAX_VALUE && tac != Integer.MAX_VALUE) {
            String lteCellId;
            final String mnc3d;
            if (mnc < 100) {
                mnc3d = String.format(Locale.US, "%02dF", mnc);
            } else {
                mnc3d = String.format(Locale.US, "%03d", mnc);
            }
            // Prefix "91", with the tracking area code in place of the location area code and a
            // 28-bit cell identity in 8 hex digits.
            lteCellId = String.format(Locale.US, "91%03d%s%04X%08X", mcc, mnc3d, (tac & 0xffff), identity.getCi()  & 0xfffffff);
            try {
                final int gsm = getInt(strength, "mSignalStrength");
                final int rsrp = getInt(strength, "mRsrp");
                final int rsrq = getInt(strength, "mRsrq");
                // Each value keeps its low byte, so negative readings wrap: strength 20, rsrp
                // -100, rsrq -10 give "01149CF6".
                lteCellId += String.format("01%02X%02X%02X", gsm & 0xff, rsrp & 0xff, rsrq & 0xff);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            return lteCellId;
        }

        return null;
    }

    public static Collection<String> getCellIds(TelephonyManager phone) {
        if (phone == null) {
            return Collections.emptyList();
        }

        // getAllCellInfo exists from API 17 on.
        if (Build.VERSION.SDK_INT >= 17) {
            List<CellInfo> allCellInfo = phone.getAllCellInfo();
            // A non-empty list always returns from here, even when no entry produces an id, so the
            // operator path below runs only for a null or empty list.
            if (allCellInfo != null && !allCellInfo.isEmpty()) {
                final Collection<String> cellIds = new ArrayList<String>(allCellInfo.size());
                for (CellInfo cellInfo : allCellInfo) {
                    // Entries that are not registered, such as neighbouring cells, produce no id.
                    final boolean registered = cellInfo.isRegistered();
                    if (registered) {
                        if (cellInfo instanceof CellInfoGsm) {
                            final String gsmCellId = formatGsmCellId((CellInfoGsm) cellInfo);
                            if (!TextUtils.isEmpty(gsmCellId)) {
                                cellIds.add(gsmCellId);
                            }
                        } else if (cellInfo instanceof CellInfoWcdma) {
                            final String wcdmaCellId = formatWcdmaCellId((CellInfoWcdma) cellInfo);
                            if (!TextUtils.isEmpty(wcdmaCellId)) {
                                cellIds.add(wcdmaCellId);
                            }
                        } else if (cellInfo instanceof CellInfoLte) {
                            final String lteCellId = formatLteCellId((CellInfoLte) cellInfo);
                            if (!TextUtils.isEmpty(lteCellId)) {
                                cellIds.add(lteCellId);
                            }
                        }
                    }
                }
                return cellIds;
            }
        }

        // Expected to be the numeric country code plus network code.
        final String operator = phone.getNetworkOperator();
        {
            boolean isNumeric = false;
            try {
                // Parsed only to test that it is numeric; a null or empty string also throws
                // NumberFormatException and ends up in the empty result.
                Integer.parseInt(operator);
                isNumeric = true;
            } catch (NumberFormatException e) {
                // operator code is not numeric
            }
            if (isNumeric) {
                final int operatorLength = operator.length();
                // Five digits means a two-digit network code, padded with F to six characters to
                // match mnc3d above.
                if (operatorLength == 5 || operatorLength == 6) {
                    final String finalOperator;
                    if (operatorLength == 5) {
                        finalOperator = operator + "F";
                    } else {
                        finalOperator = operator;
                    }
                    CellLocation cellLocation = phone.getCellLocation();

                    if (cellLocation instanceof GsmCellLocation) {
                        GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
                        final int lac = gsmCellLocation.getLac();
                        // GsmCellLocation reports -1 for an unknown area code.
                        if (lac != -1) {
                            // Example: operator "25001", lac 0x1A2B, cid 0x3C4D gives
                            // "F125001F1A2B00003C4D".
                            final String cid = String.format("F1%6s%04X%08X", finalOperator, (lac & 0xffff), gsmCellLocation.getCid() & 0xfffffff);
                            return Collections.singletonList(cid);
                        }
                    }
                }
            }
        }

        return Collections.emptyList();
    }
}
