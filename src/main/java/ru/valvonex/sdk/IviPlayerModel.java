/*
 * Resolves everything needed to start playback of one content item and reports the result to the
 * view layer through Presenter messages. handleMessage takes message 3001 and posts loadOutputData
 * onto a private HandlerThread. It then maps the result, or each exception type, to its own view
 * message code. loadOutputData checks the client IP, fetches or reuses VersionInfo, loads purchase
 * options and the playable video, then loads file data for a trailer or for content that is free
 * or purchased. init must run first.
 */
package ru.valvonex.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.util.SparseArray;

import com.zendevia.asyncmvp.core.Presenter;

import java.io.IOException;

import junit.framework.Assert;

import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.media.base.VideoInputData;
import ru.valvonex.framework.media.base.VideoOutputData;
import ru.valvonex.framework.media.remoteplayer.RemoteDeviceController;
import ru.valvonex.framework.model.IAdvDatabase;
import ru.valvonex.framework.model.IviJsonRpc;
import ru.valvonex.framework.model.RequestRetrier;
import ru.valvonex.framework.model.api.BaseRequester;
import ru.valvonex.framework.model.api.IpValidator;
import ru.valvonex.framework.model.api.VersionContext;
import ru.valvonex.framework.model.groot.GrootContentIdData;
import ru.valvonex.framework.model.groot.GrootHelper;
import ru.valvonex.framework.model.value.AdditionalData;
import ru.valvonex.framework.model.value.AdditionalDataInfo;
import ru.valvonex.framework.model.value.MovieRecommendationInfo;
import ru.valvonex.framework.model.value.RpcContext;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.model.value.VideoFull;
import ru.valvonex.framework.model.value.WhoAmI;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.Jsoner;
import ru.valvonex.framework.utils.L;

@Presenter.ModelLayer
public class IviPlayerModel implements Presenter.ModelLayerInterface {
	/**
	 * Created in init. It stays null until then, so handleMessage throws a NullPointerException if
	 * called before init.
	 */
	private Handler mHandler;

	/**
	 * VersionContext cache keyed by actual_app_version from the IP check. It is not synchronized,
	 * but loadOutputData is only called from runnables posted to mHandler, so every access happens
	 * on one thread.
	 */
	private final SparseArray<VersionContext> mVersions = new SparseArray<>();

	/**
	 * Mutates input in place: RpcContext gets the actual version and subsite, and ContentInfo gets
	 * productOptions and, when missing, videoForPlayer.
	 */
	private VideoOutputData loadOutputData(VideoInputData input) throws Exception {
		Pair<WhoAmI, RequestRetrier.MapiErrorContainer> pair = IpValidator.validateSync(input.RpcContext.baseAppVersion);

		// A null WhoAmI means the check failed. ERROR_UNKNOWN and SERVER_RESPONSE_ERROR become a
		// RuntimeException, which handleMessage reports as 3003. Any other code, or no error at
		// all, is reported as an invalid IP.
		if (pair.first == null) {
			if (pair.second != null && pair.second.hasError()) {
				switch (pair.second.getErrorCode()) {
					case ERROR_UNKNOWN: case SERVER_RESPONSE_ERROR:
						throw new RuntimeException(pair.second.getMessage());
					default:
						break;
				}
			}

			throw new IpValidator.InvalidIpException();
		}

		VersionContext vc = mVersions.get(pair.first.actual_app_version);
		VersionInfo versionInfo = vc == null ? null : vc.VersionInfo;

		// On a cache miss, or when a cached context has no VersionInfo, the info is requested and
		// stored. An existing context is reused, so its WhoAmI is kept.
		if (versionInfo == null) {
			versionInfo = BaseRequester.getVersionInfo(pair.first.actual_app_version,
					BaseUtils.getDeviceModel(), BaseUtils.getUid());

			if (versionInfo == null) {
				throw new Exception("Getting versionInfo failed!");
			}

			if (vc == null) {
				vc = new VersionContext();
				vc.WhoAmI = pair.first;
				mVersions.put(pair.first.actual_app_version, vc);
			}

			vc.VersionInfo = versionInfo;
		}

		// These throw junit's AssertionFailedError, an Error rather than an Exception, so no catch
		// in handleMessage handles it.
		Assert.assertNotNull("versionContext == null : 4028818A542F5FA30154333D06870003", vc);
		Assert.assertNotNull("versionInfo == null : 4028818A542F5FA30154333DB7020004", versionInfo);
		Assert.assertEquals("versionContext.VersionInfo != versionInfo : 4028818A542F5FA30154333DC0E40005", vc.VersionInfo, versionInfo);

		input.RpcContext.actualAppVersion = pair.first.actual_app_version;
		input.RpcContext.actualSubsiteId = versionInfo.subsite_id;

		input.ContentInfo.productOptions = IviPlayerRequester.getContentPurchaseOptions(input.RpcContext.getAppVersion(),
				input.RpcContext.session, input.ContentInfo.id);
		
		// Content that is not itself a video gets one from its compilation. A failure there is
		// only logged, so the null check below raises the single error.
		if (input.ContentInfo.videoForPlayer == null && !input.ContentInfo.isVideo) {
			try {
				input.ContentInfo.videoForPlayer = loadEpisodeVideo(input.RpcContext.getAppVersion(),
						input.RpcContext.session, input.ContentInfo);
			}
			catch (Exception e) {
				//Ошибка на уровне API
				L.e(e);
			}
		}

		//Упали на уровне API
		if (input.ContentInfo.videoForPlayer == null) {
			throw new Exception("Getting video for player failed (contentInfo: " + Jsoner.toString(input.ContentInfo) + ")");
		}

		if (input.ContentInfo.video != null) {
			input.ContentInfo.video.productOptions = input.ContentInfo.productOptions;
		}

		input.ContentInfo.videoForPlayer.productOptions = input.ContentInfo.productOptions;

		VideoFull videoFull = null;

		// Trailers skip the free-or-purchased check. Other content without a free option that is
		// not purchased leaves videoFull null, and the output is still returned.
		if (input.isTrailer()) {
			AdditionalDataInfo trailer = input.ContentInfo.getTrailer();

			if (trailer == null) {
				throw new NoTrailersException(input.ContentInfo.id);
			}

			videoFull = getTrailerVideo(trailer.additional_data_id, input.RpcContext,
					IviPlayerDatabase.getInstance());
		} else if (input.ContentInfo.videoForPlayer.hasFree() || input.ContentInfo.isPurchased()) {
			if (input.IsForCast) {
				try {
					videoFull = IviJsonRpc.contentGetForCastAfterCheck(input.RpcContext,
							IviPlayerDatabase.getInstance(), input.ContentInfo.videoForPlayer.id);
				}
				catch (Exception e) {
					// Wrapping the failure keeps the server error in the cause, where
					// handleMessage reads its code.
					throw new NoFilesForCastException(e, input.ContentInfo.videoForPlayer.id);
				}
			}
			else {
				videoFull = IviJsonRpc.contentGet(input.RpcContext, IviPlayerDatabase.getInstance(),
						input.ContentInfo.videoForPlayer.id, false);
			}
		}

		return new VideoOutputData(input.RpcContext, versionInfo, input.ContentInfo,
				input.TrailerId, videoFull, null, input.ExcludedMediaTypes);
	}

	private Video loadEpisodeVideo(int appVersion, String session, ShortContentInfo contentInfo) throws IOException, JSONException {
		// Season stays -1 unless the content has a nonzero seasons_count and a non-empty seasons
		// array.
		int season = -1;
		int episode = 0;

		if (contentInfo.episode != -1) {
			// Episode becomes the result of ArrayUtils.indexOf over compilationInfo.episodes, not
			// the episode value itself. That same value is passed twice in the request below.
			episode = ArrayUtils.indexOf(contentInfo.compilationInfo.episodes, contentInfo.episode);
		}
		if (0 != contentInfo.seasons_count && !ArrayUtils.isEmpty(contentInfo.seasons)) {
			season = contentInfo.season;
		}

		L.d("Info is not video. Now we'll be requesting video from compilation");
		L.d("Attempt to load video. Season:", season, " Episode:", episode);

		Video[] compilationResult = IviPlayerRequester.videosFromCompilation(appVersion, session,
				contentInfo.id, season, episode, episode, false);

		Video video = null;

		// Only the first returned video is used; an empty result yields null.
		if (!ArrayUtils.isEmpty(compilationResult)) {
			video = compilationResult[0];
			L.d("Season:", video.season, " Episode:", video.episode);
		}

		return video;
	}

	/**
	 * Only files, duration and title are copied into the new VideoFull; its other fields keep
	 * their defaults.
	 */
	private VideoFull getTrailerVideo(int additional_data_id, RpcContext rpcContext, IAdvDatabase database) throws Exception {
		AdditionalData data = IviPlayerJsonRpc.getAdditionalData(rpcContext, database, additional_data_id);

		VideoFull videoFull = new VideoFull();
		videoFull.files = data.files;
		videoFull.duration = data.duration;
		videoFull.title = data.title;

		return videoFull;
	}

	/**
	 * Keeps order. Returns null when the info or its content is null, and an empty array for empty
	 * content.
	 */
	private Video[] getVideo(MovieRecommendationInfo movieRecommendationInfo) {
		Video[] videos = null;

		if (movieRecommendationInfo != null && movieRecommendationInfo.content != null) {
			videos = new Video[movieRecommendationInfo.content.length];

			for (int i = 0; i < videos.length; i++) {
				videos[i] = new Video(movieRecommendationInfo.content[i]);
			}
		}

		return videos;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returns false at once for every message, because the load runs later on mHandler.
		switch (msg.what) {
			case 3001: {
				final VideoInputData input = (VideoInputData)msg.obj;
				final int startPosition = msg.arg2;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						final VideoOutputData output;

						try {
							output = loadOutputData(input);
						}
						catch (IpValidator.InvalidIpException e) {
							// Java requires these specific catches to come before catch
							// (Exception). Each one maps to its own view message, while everything
							// else becomes a plain 3003.
							Presenter.getInst().sendViewMessage(1097);
							return;
						}
						catch (NoTrailersException e) {
							Presenter.getInst().sendViewMessage(3004);
							return;
						}
						catch (NoFilesForCastException e) {
							// The cause is set because this exception is only built in
							// loadOutputData's cast catch. If the cause's JSON code equals
							// NOT_ALLOWED_ERROR, 6356 is sent. Any other code, or a message that
							// is not JSON, disconnects the remote device, sends 3005 and tracks
							// cast_nofiles with the content id.
							Throwable cause = e.getCause();

							Assert.assertNotNull(cause);

							L.e(new Object[]{cause});

							try {
								JSONObject jsonObject = new JSONObject(cause.getMessage());
								int code = jsonObject.getInt("code");

								if (code == (BaseRequester.MapiError.NOT_ALLOWED_ERROR.ErrorCode)) {
									Presenter.getInst().sendViewMessage(6356);
								}
								else {
									RemoteDeviceController.INSTANCE.disconnect();
									Presenter.getInst().sendViewMessage(3005);

									GrootHelper.trackGroot(new GrootContentIdData("cast_nofiles", input.RpcContext.getAppVersion(), input.RpcContext.getSubsiteId(), e.ContentId));
								}
							}
							catch (JSONException je) {
								RemoteDeviceController.INSTANCE.disconnect();
								Presenter.getInst().sendViewMessage(3005);

								GrootHelper.trackGroot(new GrootContentIdData("cast_nofiles", input.RpcContext.getAppVersion(), input.RpcContext.getSubsiteId(), e.ContentId));
							}

							return;
						}
						catch (JSONRPCException e) {
							L.e(e);
							String data = e.getMessage();

							Object obj = null;

							try {
								obj = new JSONObject(data);
							}
							catch (JSONException ignored) { }

							Presenter.getInst().sendViewMessage(3003,
									obj == null ? data : obj);
							return;
						}
						catch (Exception e) {
							L.e(e);
							Presenter.getInst().sendViewMessage(3003);
							return;
						}

						// The start position from arg2 is returned with the output.
						Presenter.getInst().sendViewMessage(3002, 0, startPosition, output);
					}
				});
				break;
			}
		}

		return false;
	}

	@Override
	public Presenter.LayerStatus getStatus() {
		return null;
	}

	@Override
	public void init(Context context) {
		// start must precede getLooper, which returns null for a thread that has not started and
		// otherwise blocks until the looper is ready.
		HandlerThread thread = new HandlerThread(getClass().getSimpleName());
		thread.setPriority(Looper.getMainLooper().getThread().getPriority());
		thread.start();
		mHandler = new Handler(thread.getLooper());
	}

	private static class NoTrailersException extends Exception {
		public final int ContentId;

		public NoTrailersException(int contentId) {
			ContentId = contentId;
		}
	}

	private static class NoFilesForCastException extends Exception {
		public final int ContentId;

		public NoFilesForCastException(Throwable throwable, int contentId) {
			super(throwable);
			ContentId = contentId;
		}
	}
}
