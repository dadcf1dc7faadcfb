package ru.valvonex.framework.model;

import ru.valvonex.framework.model.value.MovieRecommendationInfo;

/**
 * Общий интерфейс для получения рекомендованных видео
 * Необходим для того, чтобы использовать одну обработку результата
 */
public interface OnRecommendationInfoLister {
    /**
     * Gets recommendation results regardless of which request produced them.
     */
    void onRecommendationInfo(MovieRecommendationInfo bri);
}
