/*
 * Enumerates content payment models, each tied to a string token, and offers static helpers that
 * parse tokens and test arrays of types. Parsing goes through fromToken, which matches tokens
 * exactly. fromTokens drops unknown and duplicate tokens. The has* helpers answer single-type
 * questions through hasPaidType and any-of questions through hasPaidTypes. An empty array counts
 * as free but not as paid.
 */
package ru.valvonex.framework.model;

import java.util.Collection;
import java.util.HashSet;

import junit.framework.Assert;

import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.TokenizedEnum;

public enum ContentPaidType implements TokenizedEnum<ContentPaidType> {

    AVOD("AVOD"),
    EST("EST"),
    TVOD("TVOD"),
    SVOD("SVOD"),;

    private static final String TOKEN_AVOD = "AVOD";
    private static final String TOKEN_EST = "EST";
    private static final String TOKEN_TVOD = "TVOD";
    private static final String TOKEN_SVOD = "SVOD";

    public final String Token;

    private ContentPaidType(String token) {
        Token = token;
    }

    @Override
    public String toString() {
        return Token;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public ContentPaidType getDefault() {
        // AVOD is the fallback value reported through the TokenizedEnum contract.
        return AVOD;
    }

    public static ContentPaidType fromToken(String token) {
        if (token != null) {
            for (ContentPaidType contentPaidType : values()) {
                // The comparison is case-sensitive, so "avod" matches nothing and the method
                // returns null.
                if (contentPaidType.Token.equals(token)) {
                    return contentPaidType;
                }
            }
        }
        return null;
    }

    public static ContentPaidType[] fromTokens(String[] tokens) {
        // A HashSet removes duplicates, so {"EST", "EST", "foo"} yields a single EST. The order of
        // the resulting array is not guaranteed.
        final Collection<ContentPaidType> types = new HashSet<ContentPaidType>();

        if (tokens != null && tokens.length > 0) {
            for (String token : tokens) {
                final ContentPaidType type = fromToken(token);
                if (type != null) {
                    types.add(type);
                }
            }
        }

        // Null or empty input yields an empty array rather than null.
        return types.toArray(new ContentPaidType[types.size()]);
    }

    private static boolean hasPaidType(final ContentPaidType[] paidTypes, final ContentPaidType paidTypeToTest) {
        // The type being searched for must be non-null; the array itself is passed straight to
        // ArrayUtils.indexOf.
        Assert.assertNotNull(paidTypeToTest);
        return ArrayUtils.indexOf(paidTypes, paidTypeToTest) >= 0;
    }

    private static boolean hasPaidTypes(final ContentPaidType[] paidTypes, final ContentPaidType... paidTypesToTest) {
        boolean result;
        // At least one type to test must be given, or the assertion fails.
        Assert.assertFalse(ArrayUtils.isEmpty(paidTypesToTest));
        if (!ArrayUtils.isEmpty(paidTypes)) {
            result = false;
            for (ContentPaidType paidTypeToTest : paidTypesToTest) {
                if (ArrayUtils.indexOf(paidTypes, paidTypeToTest) >= 0) {
                    // Stops at the first match, so the result is true if any one of the tested
                    // types appears.
                    result = true;
                    break;
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    public static boolean hasAvod(final ContentPaidType[] paidTypes) {
        return hasPaidType(paidTypes, AVOD);
    }

    public static boolean hasEst(final ContentPaidType[] paidType) {
        return hasPaidType(paidType, EST);
    }

    public static boolean hasTvod(final ContentPaidType[] paidTypes) {
        return hasPaidType(paidTypes, TVOD);
    }

    public static boolean hasSvod(final ContentPaidType[] paidTypes) {
        return hasPaidType(paidTypes, SVOD);
    }

    public static boolean hasFree(final ContentPaidType[] paidTypes) {
        // Content with no paid types counts as free, and so does any content offering AVOD; {SVOD,
        // AVOD} is therefore both free and paid.
        return (ArrayUtils.isEmpty(paidTypes) || hasAvod(paidTypes));
    }

    public static boolean hasPaid(final ContentPaidType[] paidTypes) {
        return hasPaidTypes(paidTypes, EST, TVOD, SVOD);
    }

    public static boolean hasBlockbuster(final ContentPaidType[] paidTypes) {
        // Only EST or TVOD counts, so {SVOD} is paid but is not a blockbuster.
        return hasPaidTypes(paidTypes, EST, TVOD);
    }
}
