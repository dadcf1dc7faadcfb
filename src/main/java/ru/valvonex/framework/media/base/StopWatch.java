/*
 * Measures elapsed wall-clock milliseconds across start and pause cycles. Start records a start
 * time, pause or stop folds the running span into the accumulated total, and reads add the current
 * span while the watch is running. Reset returns the watch to IDLE, where every read gives 0.
 */
package ru.valvonex.framework.media.base;

public class StopWatch {

	private State state = State.IDLE;
	private long startTime = -1;
	private long elapsed = 0;

	/**
	 * Does not clear the total, so calling start after pause resumes accumulation. Calling it
	 * while already running drops the span since the previous start.
	 */
	public synchronized void start() {
		startTime = System.currentTimeMillis();
		state = State.RUNNING;
	}

	public void addCorrection(final long correction) {
		elapsed += correction;
	}

	public synchronized long pause() {
		if (state == State.IDLE) return 0;
		if (state == State.STOPPED || state == State.PAUSED) return elapsed;

		elapsed += System.currentTimeMillis() - startTime;
		state = State.PAUSED;
		return elapsed;
	}

	public synchronized long stop() {
		if (state == State.IDLE) return 0;
		if (state == State.STOPPED || state == State.PAUSED) return elapsed;

		elapsed += System.currentTimeMillis() - startTime;
		state = State.STOPPED;
		return elapsed;
	}

	public synchronized void reset() {
		elapsed = 0;
		state = State.IDLE;
	}

	public synchronized long getElapsedTime() {
		if (state == State.IDLE) return 0;

		final long now = System.currentTimeMillis();
		// For example, with 4000 ms accumulated and a start 1500 ms ago, a running watch gives
		// 5500 and a paused one gives 4000.
		return state != State.RUNNING ? elapsed : elapsed + (now - startTime);
	}

	public synchronized int getElapsedTimeSecs() {
		// Rounds half up: 1499 ms gives 1 and 1500 ms gives 2.
		return (int) Math.round(getElapsedTime() / 1000.0);
	}

	@Override
	public synchronized String toString() {
		return String.format("%s result:%s elapsed: %s start: %s, obj: %s",
				state,
				getElapsedTimeSecs(),
				Long.valueOf(elapsed),
				Long.valueOf(startTime),
				super.toString());
	}

	public enum State {
		IDLE, RUNNING, PAUSED, STOPPED
	}
}
