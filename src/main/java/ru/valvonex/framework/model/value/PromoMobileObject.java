/*
 * Holds the payload of mobile promos, which Promo reads for types mobile_promo and
 * mobile_promo_action: id, title, description, link, audit URL arrays and action option strings.
 */
package ru.valvonex.framework.model.value;

public class PromoMobileObject extends BaseValue {

    private static final String ID = "id";
    private static final String TITLE = "title";
    private static final String DESCRIPTION = "description";
    private static final String LINK = "link";
    private static final String ACTION_OPTIONS = "action_options";
    private static final String CLICK_AUDIT = "click_audit";
    private static final String PX_AUDIT = "px_audit";

    /**
     * These are integer codes 1 to 11; no field or method of this class refers to them.
     */
    public static final int TYPE_1_LINK = 1;
    public static final int TYPE_2_LINK_AUTH = 2;
    public static final int TYPE_3_LINK_AUTH = 3;
    public static final int TYPE_4_LOGIN = 4;
    public static final int TYPE_5_LOGOUT = 5;
    public static final int TYPE_6_PERSONAL = 6;
    public static final int TYPE_7_PERSONAL_AUTH = 7;
    public static final int TYPE_8_BLOCKBUSTERS = 8;
    public static final int TYPE_9_SUBSCRIPTIONS = 9;
    public static final int TYPE_10_FAVORITES = 10;
    public static final int TYPE_11_DOWNLOADS = 11;


    @Value(jsonKey = ID)
    public int id;

    @Value(jsonKey = TITLE)
    public String title;

    @Value(jsonKey = DESCRIPTION)
    public String description;

    @Value(jsonKey = LINK)
    public String link;

    @Value(jsonKey = PX_AUDIT)
    public String[] px_audit = null;

    @Value(jsonKey = CLICK_AUDIT)
    public String[] click_audit = null;

    /**
     * Action options are kept as raw strings; this class does not parse them.
     */
    @Value(jsonKey = ACTION_OPTIONS)
    public String[] action_options;
}
