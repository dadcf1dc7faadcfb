/*
 * Tracks one playback session and reports its events as notify requests. Each public event method
 * takes mLock, calls start() so the first event opens the session, moves the State and
 * PlaybackState fields, and passes an event type to notifyInner. notifyInner snapshots the values
 * and queues a VigoRequester.requestNotify call on a single-thread executor. A heartbeat thread,
 * started by the first play, waits on mHeartbeatEvent and sends a heartbeat every 30 seconds while
 * playing. After stop, no further events are sent.
 */
package ru.valvonex.framework.model.vigo;

import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import junit.framework.Assert;

import ru.valvonex.framework.media.base.MediaPositionProvider;
import ru.valvonex.framework.utils.L;

public class RealVigoPlaybackSession implements VigoPlaybackSession {
	/**
	 * Heartbeat period in milliseconds (30000 ms = 30 s), used as the timeout of the heartbeat
	 * wait.
	 */
	private static final int HEARTBEAT_INTERVAL = 30000;

	/**
	 * Lifecycle that only moves forward, NOT_STARTED to STARTED in start() and STARTED to STOPPED
	 * in stop(int).
	 */
	private enum State {
		NOT_STARTED,
		STARTED,
		STOPPED
	}

	private enum PlaybackState {
		STOPPED,
		PLAYING,
		PAUSED
	}

	/**
	 * A single thread, so requests are sent one at a time in the order notifyInner queues them,
	 * which is sequence-number order.
	 */
	private final Executor NOTIFY_EXECUTOR = Executors.newSingleThreadExecutor();

	/**
	 * Guards state transitions and the sequence counter; where both are held, mLock is taken
	 * before mHeartbeatEvent.
	 */
	private final Object mLock = new Object();
	private final int mId;
	private final MediaPositionProvider mPositionProvider;
	private final VigoQuality mQuality;
	private final Integer mBitrate;
	/**
	 * Monitor the heartbeat thread waits on; play, pause, resume and stop call notifyAll so it
	 * wakes and rechecks mPlaybackState.
	 */
	private final Object mHeartbeatEvent = new Object();
	// Sends a heartbeat every HEARTBEAT_INTERVAL ms while playing; idles while paused
	private final Thread mHeartbeatThread = new Thread() {
		@Override
		public void run() {
			Assert.assertFalse(mState == RealVigoPlaybackSession.State.NOT_STARTED);
			while (!isInterrupted() && mState == RealVigoPlaybackSession.State.STARTED) {
				try {
					// While not playing it waits with no timeout, so nothing is sent during pause.
					if (mPlaybackState != PlaybackState.PLAYING) {
						synchronized (mHeartbeatEvent) {
							mHeartbeatEvent.wait();
						}
					} else {
						synchronized (mHeartbeatEvent) {
							// Returns after the interval or earlier when notified.
							mHeartbeatEvent.wait(HEARTBEAT_INTERVAL);
						}
						// Rechecked under mLock because pause or stop may have run during the
						// wait; a heartbeat goes out only if still started and playing.
						synchronized (mLock) {
							if (mState == RealVigoPlaybackSession.State.STARTED) {
								if (mPlaybackState == PlaybackState.PLAYING) {
									heartbeat();
								}
							} else {
								Assert.assertTrue(mState == RealVigoPlaybackSession.State.STOPPED);
							}
						}
					}
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	};

	/**
	 * Volatile because the heartbeat thread reads these outside mLock.
	 */
	private volatile State mState = State.NOT_STARTED;
	private volatile int mSequence = 0;
	private volatile int mBufferPercentage;
	private volatile PlaybackState mPlaybackState = PlaybackState.STOPPED;
	private volatile boolean mIsBuffering = false;
	private volatile int mBufferingCount = 0;
	private volatile long mLastBufferingStartTime = -1;

	/**
	 * Exactly one of quality and bitrate is set; the other stays null.
	 */
	RealVigoPlaybackSession(final int id,
							final MediaPositionProvider positionProvider,
							final Integer bitrate) {
		this.mBufferPercentage = 0;
		Assert.assertTrue(id >= 1);
		Assert.assertNotNull(positionProvider);
		Assert.assertNotNull(bitrate);
		mId = id;
		mPositionProvider = positionProvider;
		mQuality = null;
		mBitrate = bitrate;
	}

	RealVigoPlaybackSession(final int id,
							final MediaPositionProvider positionProvider,
							final VigoQuality quality) {
		this.mBufferPercentage = 0;
		Assert.assertTrue(id >= 1);
		Assert.assertNotNull(positionProvider);
		Assert.assertNotNull(quality);
		mId = id;
		mPositionProvider = positionProvider;
		mQuality = quality;
		mBitrate = null;
	}

	private void notifyInner(final VigoEventType eventType, int positionMsec, final Integer bufferingCount, final Long lastBufferingTime) {
		// Every caller holds mLock, so the counter is not raced; the first event gets seq 1.
		final int sequence = ++mSequence;
		final float duration = mPositionProvider.getDuration() / (float) DateUtils.SECOND_IN_MILLIS;
		// A negative positionMsec means ask the provider; otherwise, for example, 1500 ms becomes
		// 1.5 s.
		final float position = positionMsec < 0 ? mPositionProvider.getCurrentPosition() / (float) DateUtils.SECOND_IN_MILLIS : positionMsec / (float) DateUtils.SECOND_IN_MILLIS;
		// Copied on the calling thread so later changes don't alter a request already queued.
		final int bufferPercentage = mBufferPercentage;
		final boolean isBuffering = mIsBuffering;
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					VigoRequester.requestNotify(mId, sequence, mQuality, mBitrate, duration, position, eventType, bufferPercentage, isBuffering, bufferingCount, lastBufferingTime);
				} catch (Exception e) {
					// A failed request is logged and dropped, never retried.
					L.e(e);
				}
				return null;
			}
		}.executeOnExecutor(NOTIFY_EXECUTOR);
	}

	private void notify(final VigoEventType eventType) {
		notifyInner(eventType, -1, null, null);
	}

	private void notify(final VigoEventType eventType, final int positionMsec) {
		notifyInner(eventType, positionMsec, null, null);
	}

	private void notify(final VigoEventType eventType, final Integer bufferingCount, final Long lastBufferingTime) {
		notifyInner(eventType, -1, bufferingCount, lastBufferingTime);
	}

	/**
	 * Moves NOT_STARTED to STARTED, does nothing when STARTED, and only warns when STOPPED.
	 */
	private void start() {
		synchronized (mLock) {
			if (mState != State.STOPPED) {
				if (mState == State.NOT_STARTED) {
					mState = State.STARTED;
					mPlaybackState = PlaybackState.STOPPED;
				}
			} else {
				Log.w("VIGO", "Session is already stopped!");
			}
		}
	}

	@Override
	public void play(final int positionMsec) {
		synchronized (mLock) {
			start();
			// Playing again while already playing sends nothing.
			if (mState == State.STARTED && mPlaybackState != PlaybackState.PLAYING) {
				boolean wasPaused = mPlaybackState == PlaybackState.PAUSED;
				mPlaybackState = PlaybackState.PLAYING;
				if (wasPaused) {
					synchronized (mHeartbeatEvent) {
						mHeartbeatEvent.notifyAll();
					}
				}
				// The thread is started only once, because a thread cannot be started twice.
				if (mHeartbeatThread.getState() == Thread.State.NEW) {
					mHeartbeatThread.start();
				}
				// Play after pause sends RESUME; the first play sends PLAY.
				notify(wasPaused ? VigoEventType.RESUME : VigoEventType.PLAY, positionMsec);
			}
		}
	}

	@Override
	public void play() {
		// Reports position 0, whereas stop() passes -1 so the provider's position is read.
		play(0);
	}

	@Override
	public void stop(final int positionMsec) {
		synchronized (mLock) {
			if (mState != State.NOT_STARTED) {
				if (mState == State.STARTED) {
					mState = State.STOPPED;
					mPlaybackState = PlaybackState.STOPPED;
					// Interrupt plus notifyAll ends the thread whether it is waiting or between
					// waits.
					mHeartbeatThread.interrupt();
					synchronized (mHeartbeatEvent) {
						mHeartbeatEvent.notifyAll();
					}
					notify(VigoEventType.STOP, positionMsec);
				}
			} else {
				Log.w("VIGO", "Session is already stopped!");
			}
		}
	}

	@Override
	public void stop() {
		stop(-1);
	}

	@Override
	public void pause(final int positionMsec) {
		synchronized (mLock) {
			if (mState != State.STOPPED) {
				start();
				if (mPlaybackState != PlaybackState.PAUSED) {
					mPlaybackState = PlaybackState.PAUSED;
					synchronized (mHeartbeatEvent) {
						mHeartbeatEvent.notifyAll();
					}
					notify(VigoEventType.PAUSE, positionMsec);
				}
			} else {
				Log.w("VIGO", "Session is already stopped!");
			}
		}
	}

	@Override
	public void resume() {
		synchronized (mLock) {
			if (mState != State.STOPPED) {
				start();
				if (mPlaybackState == PlaybackState.PAUSED) {
					mPlaybackState = PlaybackState.PLAYING;
					synchronized (mHeartbeatEvent) {
						mHeartbeatEvent.notifyAll();
					}
					notify(VigoEventType.RESUME);
				}
			} else {
				Log.w("VIGO", "Session is already stopped!");
			}
		}
	}

	@Override
	public void seekTo(final int positionMsec) {
		synchronized (mLock) {
			if (mState != State.STOPPED) {
				start();
				notify(VigoEventType.SEEK_TO, positionMsec);
			} else {
				Log.w("VIGO", "Session is already stopped!");
			}
		}
	}

	@Override
	public void startBuffering() {
		synchronized (mLock) {
			if (mState != State.STOPPED) {
				start();
				// A second start first closes the open buffering, so each START_BUFFERING is
				// matched by an END_BUFFERING; buf_time is 0 on start.
				if (mIsBuffering) endBuffering();
				mIsBuffering = true;
				mBufferingCount += 1;
				mLastBufferingStartTime = System.currentTimeMillis();
				notify(VigoEventType.START_BUFFERING, mBufferingCount, 0L);
			} else {
				Log.w("VIGO", "Session is already stopped!");
			}
		}
	}

	@Override
	public void endBuffering() {
		synchronized (mLock) {
			if (mState != State.STOPPED) {
				start();
				// An end without a start opens one first, so the count still rises and buf_time is
				// near 0. Otherwise, start at 1000 ms and end at 3500 ms gives 2500.
				if (!mIsBuffering) startBuffering();
				long lastBufferingTime = System.currentTimeMillis() - mLastBufferingStartTime;
				mIsBuffering = false;
				mLastBufferingStartTime = -1L;
				notify(VigoEventType.END_BUFFERING, mBufferingCount, lastBufferingTime);
			} else {
				Log.w("VIGO", "Session is already stopped!");
			}
		}
	}

	/**
	 * Called only from the heartbeat thread.
	 */
	private void heartbeat() {
		synchronized (mLock) {
			if (mState != State.STOPPED) {
				start();
				notify(VigoEventType.HEARTBEAT);
			} else {
				Log.w("VIGO", "Session is already stopped!");
			}
		}
	}

	@Override
	public void setBufferPercentage(int percent) {
		// Not locked; the next notifyInner reads this volatile value.
		mBufferPercentage = percent;
	}

}
