/*
 * Carries catalog filter parameters: mostly integer ids and year bounds, plus title, description,
 * sort and paid types. Promo reads its object_info into this class when type is
 * mobile_catalog_filters.
 */
package ru.valvonex.framework.model.value;

import ru.valvonex.framework.model.ContentPaidType;

public class PromoCatalogFilters extends BaseValue {
    private static final String ID ="id";
    private static final String TITLE ="title";
    private static final String DESCRIPTION ="description";
    private static final String CATEGORY ="category";
    private static final String GENRE ="genre";
    private static final String COUNTRY ="country";
    private static final String YEAR_FROM ="year_from";
    private static final String YEAR_TO ="year_to";
    private static final String META_GENRE ="meta_genre";
    private static final String GENDER ="gender";
    private static final String AGE ="age";
    private static final String FULL_TITLE ="full_title";
    private static final String PAID_TYPE ="paid_type";
    private static final String HD_AVAILABLE ="hd_available";
    private static final String SORT ="sort";

    @Value(jsonKey = ID)
    public int id;

    @Value(jsonKey = TITLE)
    public String title;

    @Value(jsonKey = DESCRIPTION)
    public String description;

    /**
     * These int fields have no initializer, so each holds 0 until a value is assigned.
     */
    @Value(jsonKey = CATEGORY)
    public int category;

    @Value(jsonKey = GENRE)
    public int genre;

    @Value(jsonKey = COUNTRY)
    public int country;

    @Value(jsonKey = YEAR_FROM)
    public int year_from;

    @Value(jsonKey = YEAR_TO)
    public int year_to;

    @Value(jsonKey = META_GENRE)
    public int meta_genre;

    @Value(jsonKey = GENDER)
    public int gender;

    @Value(jsonKey = AGE)
    public int age;

    @Value(jsonKey = FULL_TITLE)
    public String full_title;

    /**
     * The field name is plural, but the key it is bound to is the singular paid_type.
     */
    @Value(jsonKey = PAID_TYPE)
    public ContentPaidType[] paid_types;

    @Value(jsonKey = HD_AVAILABLE)
    public int hd_available;

    @Value(jsonKey = SORT)
    public String sort;

}
