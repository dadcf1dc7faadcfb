/*
 * Pairs an image URL with a content format string. Promo.getImage compares the format with equals,
 * so the three constants must match the stored strings exactly, case included.
 */
package ru.valvonex.framework.model.value;

public class PromoImage extends BaseValue {

    private static final String URL = "url";
    private static final String CONTENT_FORMAT = "content_format";

    public static final String MOBILE_PROMO_372 = "MobilePromo-372x163";
    public static final String MOBILE_PROMO_640 = "MobilePromo-640x734";
    public static final String MOBILE_PROMO_1024 = "MobilePromo-1024x449";

    @Value(jsonKey = CONTENT_FORMAT)
    public String contentFormat;

    @Value(jsonKey = URL)
    public String url;
}
