/*
 * Adapts BasePlaybackFlowController to the SDK's public types. Both factories return the
 * IviPlayerDatabase singleton, and createRpcContext adds the user session and the current
 * videoForPlayer id. Each processVideoFull call rebuilds four fields together: SDK arrays of
 * localizations and timed texts, plus maps from language code back to the content Localization and
 * SubtitlesFile. The getters read the arrays. The localization and timed text setters resolve SDK
 * choices through the maps before calling the base setters, so those choices only succeed after
 * processVideoFull has seen a video.
 */
package ru.valvonex.sdk;

import android.text.TextUtils;
import android.util.SparseArray;

import com.zendevia.asyncmvp.core.Presenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import ru.valvonex.framework.media.adv.RpcAdvContextFactory;
import ru.valvonex.framework.media.base.BasePlaybackFlowController;
import ru.valvonex.framework.media.base.MediaPlayerProxy;
import ru.valvonex.framework.media.base.PlaybackSessionController;
import ru.valvonex.framework.media.base.PlaybackWatcher;
import ru.valvonex.framework.media.base.VideoOutputData;
import ru.valvonex.framework.media.timedtext.TimedTextController;
import ru.valvonex.framework.model.IAdvDatabase;
import ru.valvonex.framework.model.RpcContextFactory;
import ru.valvonex.framework.model.value.ContentQuality;
import ru.valvonex.framework.model.value.Localization;
import ru.valvonex.framework.model.value.MediaFormat;
import ru.valvonex.framework.model.value.RpcAdvContext;
import ru.valvonex.framework.model.value.RpcContext;
import ru.valvonex.framework.model.value.SubtitlesFile;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.model.value.VideoFull;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.view.SplashController;

class IviPlayerPlaybackFlowController extends BasePlaybackFlowController<VideoOutputData> {

	/**
	 * Holds only localizations that produced at least one quality; null when none did.
	 */
	private Map<String, Localization> mLangCodeToLocalizationMap = null;
	private IviPlayerLocalization[] mSdkLocalizations = null;

	/**
	 * Keyed by lang_short_name. With duplicate codes the later file wins, while mSdkTimedTexts
	 * keeps both.
	 */
	private Map<String, SubtitlesFile> mLangCodeToSubtitleFileMap = null;
	private IviPlayerTimedText[] mSdkTimedTexts = null;

	private final String mUserSession;

	IviPlayerPlaybackFlowController(
			String userSession,
			int trailerId,
			boolean isCollection,
			Video[] videos,
			String title,
			SplashController splashController,
			PlaybackWatcher.LoaderHandler loaderHandler,
			TimedTextController.OnTimedTextListener timedTextCallback,
			MediaPlayerProxy.PlaybackListener playerCallback,
			PlaybackSessionController.ControllerListener playerCallback2,
			PlaybackSessionController.OnPlaybackStartedListener onPlaybackStartedListener,
			BasePlaybackFlowController.OnPlayListener<VideoOutputData> onPlayListener,
			BasePlaybackFlowController.OnRefreshListener onRefreshListener,
			BasePlaybackFlowController.OnErrorListener onErrorListener) {

		super(trailerId, isCollection, videos, title, 0, splashController, null, null,
				loaderHandler, timedTextCallback, playerCallback, playerCallback2,
				onPlaybackStartedListener, onPlayListener, onRefreshListener, onErrorListener);

		mUserSession = userSession;
	}

	@Override
	protected IAdvDatabase.Factory getDatabaseFactory() {
		return new IviPlayerDatabaseFactory();
	}

	@Override
	protected RpcAdvContextFactory getRpcAdvContextFactory() {
		return new IviPlayerRpcAdvContextFactory();
	}

	@Override
	protected RpcContext createRpcContext() {
		// mContentInfo and its videoForPlayer must be set before this is called.
		return RpcContextFactory.create(mBaseAppVersion, mCastAppVersion, mCastSubsiteId,
				0, mUserSession, mContentInfo.videoForPlayer.id, getDatabaseFactory().create());
	}

	@Override
	protected void processVideoFull(VersionInfo versionInfo, VideoFull video, Class<? extends MediaFormat>[] excludedMediaTypes) {
		// A null video clears all four fields. The getters then return null, and the setters
		// return false for any non-empty localization code or non-null timed text.
		if (video == null) {
			mLangCodeToLocalizationMap = null;
			mSdkLocalizations = null;

			mLangCodeToSubtitleFileMap = null;
			mSdkTimedTexts = null;
		}
		else {
			SparseArray<IviPlayerTimedText> subTextMap;

			if (!ArrayUtils.isEmpty(video.subtitles)) {
				// The three structures are filled in the same order. subTextMap, keyed by subtitle
				// id, lets the localizations below attach their forced subtitles.
				mLangCodeToSubtitleFileMap = new HashMap<>(video.subtitles.length + 1);

				mSdkTimedTexts = new IviPlayerTimedText[video.subtitles.length];
				subTextMap = new SparseArray<>(mSdkTimedTexts.length);

				for (int i = 0; i < mSdkTimedTexts.length; i++) {
					mLangCodeToSubtitleFileMap.put(video.subtitles[i].lang_short_name, video.subtitles[i]);
					mSdkTimedTexts[i] = new IviPlayerTimedText(video.subtitles[i].lang_short_name,
							video.subtitles[i].lang, video.subtitles[i].description);
					subTextMap.put(video.subtitles[i].id, mSdkTimedTexts[i]);
				}
			}
			else {
				mLangCodeToSubtitleFileMap = null;
				mSdkTimedTexts = null;
				subTextMap = null;
			}

			// A default entry comes first, with a null language code, built from the video's own
			// files and labelled with the default_value string. It is added only if those files
			// give a quality.
			Collection<IviPlayerLocalization> localizations = new ArrayList<>((video.localizations == null ? 0 : video.localizations.length) + 1);

			IviPlayerQuality[] qualities = IviPlayerQualityConverter.fromContent(mContentSettingsController.getQualities(
					versionInfo, video.files, null, excludedMediaTypes));

			if (!ArrayUtils.isEmpty(qualities)) {
				String defaultValue = Presenter.getInst().getApplicationContext().getString(R.string.default_value);
				localizations.add(new IviPlayerLocalization(null, defaultValue, defaultValue, qualities, null));
			}

			// Reset before the loop so codes from a previous video do not linger.
			mLangCodeToLocalizationMap = null;

			if (!ArrayUtils.isEmpty(video.localizations)) {

				for (Localization localization : video.localizations) {
					qualities = IviPlayerQualityConverter.fromContent(mContentSettingsController.getQualities(
							versionInfo, localization.files, null, excludedMediaTypes));

					// Localizations with no qualities are left out of both the map and the array.
					// Example: own files with qualities, "ru" with qualities and "en" without
					// gives [default, ru] and a map holding only "ru". Forced subtitles are null
					// when there are no subtitles or no id matches.
					if (!ArrayUtils.isEmpty(qualities)) {
						if (mLangCodeToLocalizationMap == null) {
							mLangCodeToLocalizationMap = new HashMap<>();
						}

						mLangCodeToLocalizationMap.put(localization.lang_short_name, localization);

						localizations.add(new IviPlayerLocalization(localization.lang_short_name,
								localization.lang, localization.localization_title,
								qualities, subTextMap != null ? subTextMap.get(localization.forced_subs_id) : null));
					}
				}
			}

			// null rather than an empty array when nothing is playable.
			mSdkLocalizations = !localizations.isEmpty() ?
					localizations.toArray(new IviPlayerLocalization[localizations.size()]) :
					null;
		}
	}

	IviPlayerLocalization[] getSdkLocalizations() {
		return mSdkLocalizations;
	}

	IviPlayerTimedText[] getSdkTimedTexts() {
		return mSdkTimedTexts;
	}

	/**
	 * Picks the entry matching the current language; a null language matches the default entry.
	 * With no match it falls back to the first entry, and returns null only when there are no
	 * entries.
	 */
	IviPlayerLocalization getCurrentSdkLocalization() {
		if (!ArrayUtils.isEmpty(mSdkLocalizations)) {
			String lang = mContentSettingsController.getCurrentLocalizationLang();

			for (IviPlayerLocalization localization : mSdkLocalizations) {
				if (lang == null ? localization.LangCode == null :
						lang.equals(localization.LangCode)) {
					return localization;
				}
			}

			return mSdkLocalizations[0];
		}

		return null;
	}

	IviPlayerQuality getCurrentSdkQuality() {
		return IviPlayerQualityConverter.fromContent(mContentSettingsController.getActualQuality());
	}

	/**
	 * Returns null when there are no subtitles, when no language is selected, or when no entry
	 * matches it.
	 */
	IviPlayerTimedText getCurrentSdkTimedText() {
		if (!ArrayUtils.isEmpty(mSdkTimedTexts)) {
			final String lang = mContentSettingsController.getCurrentSubtitlesLang();

			if (!TextUtils.isEmpty(lang)) {
				for (IviPlayerTimedText subtitles : mSdkTimedTexts) {
					if (lang.equals(subtitles.LangCode)) {
						return subtitles;
					}
				}
			}
		}

		return null;
	}

	/**
	 * A null localization, or an empty code as the default entry has, calls setLocalization(null)
	 * and returns true. An unknown code returns false and changes nothing.
	 */
	boolean setCurrentSdkLocalization(IviPlayerLocalization localization) {
		boolean found = true;

		if (localization == null || TextUtils.isEmpty(localization.LangCode)) {
			setLocalization(null);
		}
		else if (mLangCodeToLocalizationMap != null) {
			Localization contentLocalization = mLangCodeToLocalizationMap.get(localization.LangCode);

			if (contentLocalization != null) {
				setLocalization(contentLocalization);
			}
			else {
				found = false;
			}
		}
		else {
			found = false;
		}

		return found;
	}

	/**
	 * Returns false and leaves quality unchanged when the converter gives no ContentQuality.
	 */
	boolean setCurrentSdkQuality(IviPlayerQuality sdkQuality) {
		ContentQuality quality = IviPlayerQualityConverter.fromSdk(sdkQuality);

		if (quality != null) {
			setQuality(quality);
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * A null argument turns subtitles off and returns true. An entry with a null code does the
	 * same only when the video has subtitles. Otherwise, like an unknown code, it returns false
	 * and changes nothing.
	 */
	boolean setCurrentSdkTimedText(IviPlayerTimedText sdkTimedText) {
		boolean found = true;

		if (sdkTimedText == null) {
			setSubtitlesFile(null);
		}
		else if (mLangCodeToSubtitleFileMap != null) {
			//Отключение субтитров
			if (sdkTimedText.LangCode == null) {
				setSubtitlesFile(null);
			}
			else {
				SubtitlesFile subtitlesFile = mLangCodeToSubtitleFileMap.get(sdkTimedText.LangCode);

				if (subtitlesFile != null) {
					setSubtitlesFile(subtitlesFile);
				}
				else {
					found = false;
				}
			}
		}
		else {
			found = false;
		}

		return found;
	}

	private static class IviPlayerRpcAdvContextFactory implements RpcAdvContextFactory {
		@Override
		public RpcAdvContext create(RpcContext rpcContext, int id) {
			return RpcContextFactory.create(rpcContext, id, IviPlayerDatabase.getInstance());
		}
	}

	private static class IviPlayerDatabaseFactory implements IAdvDatabase.Factory {
		@Override
		public IAdvDatabase create() {
			return IviPlayerDatabase.getInstance();
		}
	}
}
