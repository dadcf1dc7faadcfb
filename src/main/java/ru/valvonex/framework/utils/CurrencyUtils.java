/*
 * Turns prices in millionths into text with at most two decimals and adds a currency symbol. E.g.
 * 1234567 becomes "1.23", 1000000 becomes "1" and -50000 becomes "-0.05".
 */
package ru.valvonex.framework.utils;

import android.support.annotation.NonNull;

import java.util.Currency;

import junit.framework.Assert;

public class CurrencyUtils {
    private final static String RUR_CURRENCY_CODE = "RUB";
    private final static String CURRENCY_SEPARATOR = ".";

    public static final boolean isRussianRouble(String currencyCode){
        return RUR_CURRENCY_CODE.equalsIgnoreCase(currencyCode);
    }

    public static final String roundPrice(long microPrice){
        // Math.abs(microPrice)/10000 is long division, so the remainder is dropped before ceil:
        // 1234567 gives 123 hundredths.
        final int unformattedPrice = (int)(Math.signum(microPrice)*Math.ceil(Math.abs(microPrice)/10000));
        final int kopeyka = unformattedPrice % 100;
        if (0 == kopeyka) {
            return Integer.toString(unformattedPrice/100);
        } else {
            final StringBuilder sb = new StringBuilder();
            // The sign is written separately because for -5 hundredths unformattedPrice/100 is 0
            // and would drop the minus.
            if (unformattedPrice < 0){
                sb.append("-");
            }
            sb.append(Integer.toString(Math.abs(unformattedPrice/100)))
                    .append(CURRENCY_SEPARATOR);
            // kopecks always take two digits
            if (Math.abs(kopeyka) < 10) {
                sb.append("0");
            }
            sb.append(Integer.toString(Math.abs(kopeyka)));
            return sb.toString();
        }
    }

    @NonNull
    public static final String formatPrice(String unformattedPrice, String currencyCode)
    {
        Assert.assertNotNull(unformattedPrice);
        // getSymbol depends on the default locale, so the same code can show a symbol or the code
        // itself on different devices.
        final Currency curr = Currency.getInstance(currencyCode);
        return (new StringBuilder()).append(unformattedPrice)
                .append(" ")
                .append(curr == null ? currencyCode : curr.getSymbol())
                .toString();
    }

    @NonNull
    public static final String formatPrice(long microPrice, @NonNull String currencyCode){
        return formatPrice(roundPrice(microPrice), currencyCode);
    }
}
