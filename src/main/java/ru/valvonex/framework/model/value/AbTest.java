package ru.valvonex.framework.model.value;

/**
 * Value object for one A/B test assignment; each field is filled from the JSON key named by its
 * constant.
 */
public class AbTest extends BaseValue {

    /**
     * ab test code
     */
    private static final String TEST_CODE = "test_code";
    @Value(jsonKey = TEST_CODE)
    public String test_code;

    /**
     * ab test version code for user (a, b,...)
     */
    private static final String GROUP_CODE = "group_code";
    @Value(jsonKey = GROUP_CODE)
    public String group_code;

    /**
     * ab test value
     */
    private static final String VALUE = "value";
    @Value(jsonKey = VALUE)
    public String value;

    /**
     * An explicit no-argument constructor, so the class can be created empty and then filled field
     * by field.
     */
    public AbTest() {

    }
}
