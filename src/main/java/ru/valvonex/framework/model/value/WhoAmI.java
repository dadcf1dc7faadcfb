package ru.valvonex.framework.model.value;

/**
 * Who the service takes this client for: the application version it is to use, and the A/B tests
 * the user is in.
 */
public class WhoAmI extends BaseValue {
    @Value(jsonKey = "actual_app_version")
    public int actual_app_version;
    @Value(jsonKey = "user_ab_bucket")
    public String user_ab_bucket;
    /**
     * An array, so it may be null or empty; ArrayUtils.isEmpty covers both cases.
     */
    @Value(jsonKey = "user_ab_tests")
    public AbTest[] user_ab_tests;
}
