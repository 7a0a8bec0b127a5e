package com.dorlafen.global;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A connection's timer: after the delay it closes what it was given if that is still unchanged
 * since the given modification count and its connection is still open.
 */
public class TimerQueue {
	private Timer timer;

	/**
	 * The timer thread is made on the first call; daemon makes it one that does not keep the
	 * program running.
	 */
	public synchronized void schedule(final StaleAware target, final int modCount, long delayMillis, boolean daemon) {
		if (timer == null) {
			timer = new Timer("TimerQueue", daemon);
		}
		timer.schedule(new TimerTask() {
			public void run() {
				if (!target.isConnectionClosed(modCount)) {
					target.closeIfStale(modCount);
				}
			}
		}, delayMillis);
	}

	public synchronized void cancel() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
