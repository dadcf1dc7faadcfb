/*
 * Recommendation holding an array of short content items under the "content" key, optionally built
 * with a recommendation id passed to the base class.
 */
package ru.valvonex.framework.model.value;

public class MovieRecommendationInfo extends BaseRecommendationInfo {
    private static final String CONTENT = "content";

    @Value(jsonKey = CONTENT)
    public ShortContentInfo content[];

    public MovieRecommendationInfo() {
    }

    public MovieRecommendationInfo(final String recommendationId, final ShortContentInfo[] content) {
        super(recommendationId);
        this.content = content;
    }
}
