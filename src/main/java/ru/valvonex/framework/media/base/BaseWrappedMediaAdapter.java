/*
 * Decorates another MediaAdapter by forwarding the playback, sizing and listener calls it
 * implements to the adapter held from construction. Each listener setter first passes the listener
 * through an overridable get...Listener hook, so a subclass can wrap or replace a callback before
 * the inner adapter receives it. The default hooks hand the listener over unchanged. Subclasses
 * change behaviour by overriding single forwards or these hooks.
 */
package ru.valvonex.framework.media.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import junit.framework.Assert;

import ru.valvonex.framework.model.value.MediaFile;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.VideoUrl;

public abstract class BaseWrappedMediaAdapter <A extends MediaAdapter> implements MediaAdapter {
	/**
	 * Non-null after construction and never reassigned; its generic type lets subclasses and
	 * getMediaAdapter use the concrete adapter API.
	 */
	protected final A mMediaAdapter;
	
	protected BaseWrappedMediaAdapter(A mediaAdapter) {
		// Fails at construction on null, so none of the forwards below can meet a null adapter.
		Assert.assertNotNull(mediaAdapter);
		mMediaAdapter = mediaAdapter;
	}
	
	public A getMediaAdapter() {
		return mMediaAdapter;
	}
	
	@Override
	public View getView() {
		return mMediaAdapter.getView();
	}
	
	@Override
	public boolean isRemote() {
		return mMediaAdapter.isRemote();
	}
	
	/**
	 * Each hook returns its argument. Overriding one lets a subclass intercept that event, for
	 * example by returning a listener that does its own work and then calls the given one.
	 */
	protected MediaPlayerProxy.OnStartPreparingListener getOnStartPreparingListener(MediaPlayerProxy.OnStartPreparingListener listener) {
		return listener;
	}

	protected MediaPlayerProxy.OnPreparedListener getOnPreparedListener(MediaPlayerProxy.OnPreparedListener listener) {
		return listener;
	}

	protected MediaPlayerProxy.OnBufferingUpdateListener getOnBufferingUpdateListener(MediaPlayerProxy.OnBufferingUpdateListener listener) {
		return listener;
	}

	protected MediaPlayerProxy.OnCompletionListener getOnCompletionListener(MediaPlayerProxy.OnCompletionListener listener) {
		return listener;
	}

	protected MediaPlayerProxy.OnErrorListener getOnErrorListener(MediaPlayerProxy.OnErrorListener listener) {
		return listener;
	}

	protected MediaPlayerProxy.BufferingListener getBufferingListener(MediaPlayerProxy.BufferingListener listener) {
		return listener;
	}

	protected MediaPlayerProxy.PlaybackListener getPlaybackListener(MediaPlayerProxy.PlaybackListener listener) {
		return listener;
	}

	protected MediaPlayerProxy.SeekListener getSeekListener(MediaPlayerProxy.SeekListener listener) {
		return listener;
	}
	
	/**
	 * Whatever the hook returns, including null, is what the wrapped adapter receives.
	 */
	@Override
	public void setOnStartPreparingListener(MediaPlayerProxy.OnStartPreparingListener listener) {
		mMediaAdapter.setOnStartPreparingListener(getOnStartPreparingListener(listener));
	}
	
	@Override
	public void setOnPreparedListener(MediaPlayerProxy.OnPreparedListener listener) {
		mMediaAdapter.setOnPreparedListener(getOnPreparedListener(listener));
	}

	@Override
	public void setOnBufferingUpdateListener(MediaPlayerProxy.OnBufferingUpdateListener listener) {
		mMediaAdapter.setOnBufferingUpdateListener(getOnBufferingUpdateListener(listener));
	}

	@Override
	public void setOnCompletionListener(MediaPlayerProxy.OnCompletionListener listener) {
		mMediaAdapter.setOnCompletionListener(getOnCompletionListener(listener));
	}

	@Override
	public void setOnErrorListener(MediaPlayerProxy.OnErrorListener listener) {
		mMediaAdapter.setOnErrorListener(getOnErrorListener(listener));
	}

	@Override
	public void setBufferingListener(MediaPlayerProxy.BufferingListener listener) {
		mMediaAdapter.setBufferingListener(getBufferingListener(listener));
	}

	@Override
	public void setPlaybackListener(MediaPlayerProxy.PlaybackListener listener) {
		mMediaAdapter.setPlaybackListener(getPlaybackListener(listener));
	}

	@Override
	public void setSeekListener(MediaPlayerProxy.SeekListener listener) {
		mMediaAdapter.setSeekListener(getSeekListener(listener));
	}
	
	@Override
	public void init(int token, int appVersion, @NonNull VersionInfo versionInfo,
			String session, int contentId, @NonNull MediaFile mediaFile,
			@NonNull VideoUrl videoUrl, @Nullable String title) {
		// There is no hook for init, so its arguments reach the wrapped adapter unchanged.
		mMediaAdapter.init(token, appVersion, versionInfo, session, contentId, mediaFile, videoUrl, title);
	}
	
	@Override
	public int getVideoWidth() {
		return mMediaAdapter.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return mMediaAdapter.getVideoHeight();
	}

	@Override
	public void start() {
		// Control calls forward directly, so any state checks are those of the wrapped adapter.
		mMediaAdapter.start();
	}
	
	@Override
	public void start(int msec) {
		mMediaAdapter.start(msec);
	}

	@Override
	public void pause() {
		mMediaAdapter.pause();
	}

	@Override
	public void seekTo(int msec) {
		mMediaAdapter.seekTo(msec);
	}
	
	@Override
	public void stop() {
		mMediaAdapter.stop();
	}

	@Override
	public boolean isPlaying() {
		return mMediaAdapter.isPlaying();
	}

	@Override
	public boolean isReleased() {
		return mMediaAdapter.isReleased();
	}

	@Override
	public int getDuration() {
		return mMediaAdapter.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		return mMediaAdapter.getCurrentPosition();
	}
}
