/*
 * Static helpers that turn subscription purchase times and an account balance into display
 * strings, returning null or "0" when the input is missing.
 */
package ru.valvonex.framework.model;

import android.text.TextUtils;

import java.util.Date;

import ru.valvonex.framework.billing.IviPurchase;
import ru.valvonex.framework.model.value.Balance;
import ru.valvonex.framework.utils.DateUtils;

public class SubscriptionUtils {

    public static String formatSubscriptionDate(String rawDate) {
        String formattedDate = null;
        // Null, empty or unparseable input all give null.
        if (!TextUtils.isEmpty(rawDate)) {
            final Date date = DateUtils.parseIviDate(rawDate);
            if (null != date) {
                formattedDate = DateUtils.formatShortDate(date);
            }
        }
        return formattedDate;
    }

    public static String getSubscriptionEndDate(IviPurchase subscribe) {
        // finish_time is formatted with formatIviDate, then parsed back and shown in the short
        // date format.
        return null == subscribe ? null : formatSubscriptionDate(DateUtils.formatIviDate(subscribe.finish_time));
    }

    public static String getSubscriptionRealEndDate(IviPurchase subscribe) {
        return (null == subscribe) ? null : formatSubscriptionDate(DateUtils.formatIviDate(subscribe.finish_time));
    }

    public static String getSubscriptionNextRenewalTryDate(IviPurchase subscribe) {
        return (null == subscribe) ? null : formatSubscriptionDate(DateUtils.formatIviDate(subscribe.next_renewal_try_time));
    }

    public static String getBalance(Balance balance) {
        // %.0f rounds to a whole number in the default locale, so a balance of 12.6 gives "13"; a
        // null balance gives "0".
        return null != balance ? String.format("%.0f", balance.balance) : "0";
    }
}
