/*
 * Collects everything loaded for one content item: episodes, seasons, people, comments, awards,
 * recommendations and purchase options. The boolean flags track which loading stages have
 * finished. An instance can be seeded from a ShortContentInfo, copying its id, video flag and
 * product options. Helper predicates derive the playable video id, the purchase state and which
 * optional sections are present. onRecommendationInfo keeps the recommendation in step with the
 * wrapped short info.
 */
package ru.valvonex.framework.model.value;

import junit.framework.Assert;

import ru.valvonex.framework.billing.ProductOptions;
import ru.valvonex.framework.model.OnRecommendationInfoLister;
import ru.valvonex.framework.utils.ArrayUtils;

public class FullContentInfo extends BaseValue implements OnRecommendationInfoLister {

    @Value
    public int id;
    @Value
    public Video[] episodes;
    @Value
    public int loadedEpisodesPage = 0;
    @Value
    public int[] seasons;
    @Value
    public boolean mainLoaded = false;
    @Value
    public boolean additionalLoaded = false;
    @Value
    public boolean productOptionsLoaded = false;
    @Value
    public boolean isVideo = true;
    @Value
    public boolean canLoadElse = true;
    @Value
    public MovieRecommendationInfo recommendationInfo;
    @Value
    public Person[] actors = null;
    @Value
    public Person[] directors = null;
    @Value
    public Comment[] comments = null;
    @Value
    public int countNominations = 0;
    @Value
    public int countAwards = 0;
    @Value
    public boolean inQueue = false;
    @Value
    public ShortContentInfo contentInfo = null;
    @Value
    public ProductOptions productOptions = null;
    public ShortContentInfo mCompilationVideoForPlay;
    public CompilationWatchtime[] mCompilationWatchtimes;

    public FullContentInfo() {
    }

    /**
     * Requires a non-null contentInfo; productOptions then refers to the same object the short
     * info holds.
     */
    public FullContentInfo(ShortContentInfo contentInfo) {
        Assert.assertNotNull(contentInfo);
        this.id = contentInfo.id;
        this.isVideo = contentInfo.isVideo;
        this.contentInfo = contentInfo;
        this.productOptions = contentInfo.productOptions;
    }

    /**
     * For a compilation (isVideo false) that has content info, uses videoForPlayer, falls back to
     * video, and gives 0 if both are null. In every other case id is the video id.
     */
    public int getVideoId() {
        int videoId;
        if (contentInfo != null && !isVideo) {
            final Video videoForPlayer = contentInfo.videoForPlayer != null ? contentInfo.videoForPlayer : contentInfo.video;
            videoId = videoForPlayer != null ? videoForPlayer.id : 0;
        } else {
            videoId = id;
        }
        return videoId;
    }

    /**
     * Requires options that report purchased and not expired; missing options count as expired, so
     * they never count as purchased.
     */
    public boolean isPurchased() {
        return productOptions != null && productOptions.isPurchased() && !isExpired();
    }

    public boolean isExpired() {
        return productOptions == null || productOptions.isExpired();
    }

    @Override
    public void onRecommendationInfo(final MovieRecommendationInfo recommendationInfo) {
        this.recommendationInfo = recommendationInfo;
        // Copies the recommendation onto the short info so both objects see the same value.
        if (contentInfo != null) {
            contentInfo.recommendationInfo = this.recommendationInfo;
        }
    }

    public boolean hasCreators() {
        return !ArrayUtils.isEmpty(directors) || !ArrayUtils.isEmpty(actors);
    }

    /**
     * Checks only the first watchtime entry, which needs a non-zero id and a time above zero.
     */
    public boolean hasCompilationWatchtimes() {
        final boolean result = !ArrayUtils.isEmpty(mCompilationWatchtimes)
                && mCompilationWatchtimes[0].id != 0
                && mCompilationWatchtimes[0].time > 0;
        return result;
    }

    public boolean hasCompilationVideoForPlay() {
        return mCompilationVideoForPlay != null;
    }

    public boolean hasRecommendations() {
        return recommendationInfo != null && !ArrayUtils.isEmpty(recommendationInfo.content);
    }
}
