/*
 * Base for recommendation data. recommendationId is bound to the JSON key "recommendationId",
 * while scenarioId carries no key name of its own.
 */
package ru.valvonex.framework.model.value;

public abstract class BaseRecommendationInfo extends BaseValue {
    private static final String RECOMMENDATION_ID = "recommendationId";

    @Value(jsonKey = RECOMMENDATION_ID)
    public String recommendationId;

    @Value
    public String scenarioId;

    protected BaseRecommendationInfo() {
    }

    public BaseRecommendationInfo(final String recommendationId) {
        this.recommendationId = recommendationId;
    }
}
