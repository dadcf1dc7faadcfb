/*
 * Declares what a player screen offers its controller: setup through a settings provider,
 * switching among advertising, video and empty modes, and showing or hiding the control panels.
 */
package ru.valvonex.framework.media.base;

import ru.valvonex.framework.model.value.ContentQuality;
import ru.valvonex.framework.model.value.Localization;
import ru.valvonex.framework.model.value.SubtitlesFile;
import ru.valvonex.framework.model.value.VersionInfo;

public interface VideoPlayerBack {

    /**
     * Interface fields are implicitly public static final, so this millisecond value is one shared
     * constant for all implementations.
     */
    long AUTO_HIDE_DELAY_MILLIS = 3000;

    enum ViewMode {
        ADV,
        VIDEO,
        EMPTY
    }

    /**
     * Passed to initialize to supply the version, the quality and paid-quality lists, the
     * localizations, the subtitle files and the app version.
     */
    interface SettingsProvider {
        VersionInfo getVersionInfo();
        ContentQuality[] getQualities();
        ContentQuality[] getPaidQualities();
        Localization[] getLocalizations();
        SubtitlesFile[] getSubtitlesFiles();
        int getAppVersion();
    }

    void initialize(final SettingsProvider settingsProvider, final ContentSettingsController controller, final ContentSettingsController.SettingsHandler handler);
    boolean setViewMode(final ViewMode newViewMode);
    ViewMode getViewMode();
    void showUi();
    void hideUi();
    boolean canHideUi();
    boolean isVideoPanelsVisible();
}
