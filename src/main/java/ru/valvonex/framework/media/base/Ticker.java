/*
 * Calls a listener repeatedly on a background thread, sleeping TimeToTick milliseconds between
 * calls, until stop interrupts that thread.
 */
package ru.valvonex.framework.media.base;

import ru.valvonex.framework.utils.L;

public class Ticker implements Runnable {
	public static final long DEFAULT_TIME_TO_TICK = 500;

	private final Object mThreadLock = new Object();
	private final OnTickListener mOnTickListener;
	public final long TimeToTick;
	private volatile Thread mThread = null;

	public Ticker(final long timeToTick, final OnTickListener listener) {
		TimeToTick = timeToTick;
		mOnTickListener = listener;
	}

	public Ticker(final OnTickListener listener) {
		this(DEFAULT_TIME_TO_TICK, listener);
	}

	public void start() {
		synchronized (mThreadLock) {
			// A second start while a thread is held does nothing; after stop clears the field,
			// start creates a fresh thread.
			if (mThread == null) {
				final Thread thread = new Thread(this);
				thread.start();
				mThread = thread;
			}
		}
	}

	public void stop() {
		synchronized (mThreadLock) {
			if (mThread != null) {
				mThread.interrupt();
				mThread = null;
			}
		}
	}

	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			if (mOnTickListener != null) {
				try {
					mOnTickListener.onTick();
				} catch (Exception ex) {
					L.e(ex);
				}
			}
			try {
				Thread.sleep(TimeToTick);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	public interface OnTickListener {
		void onTick();
	}
}
