package com.valsalia.global;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Lets a connection's cached statements go (DatabaseConnection's result cache): each entry
 * scheduled runs once its time has passed after its last access, and again every time after when
 * asked to repeat.
 */
public class ResultCache {
	private final Timer timer = new Timer("ResultCache", true);

	public void schedule(final Runnable entry, long lastAccess, int time, boolean repeat) {
		long delay = Math.max(0, lastAccess + time - System.currentTimeMillis());
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				try {
					entry.run();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		};
		if (repeat && time > 0)
			timer.schedule(task, delay, time);
		else
			timer.schedule(task, delay);
	}
}
