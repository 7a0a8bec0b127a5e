/*
 * Locked resource that defers re-registration after a release. onRelease either registers at once
 * or schedules the resource on one of two ExpiryQueues shared by all instances, passing the
 * timeout. expire then registers it only while the lock is open and still in use.
 */
package com.valsalia.storage;

import java.sql.SQLException;

public abstract class TimedLockResource extends LockedResource implements
		com.valsalia.global.Expirable {

	protected TimedLockResource(String path, String name, int levelLimit,
			int maxOwners, int timeout) throws SQLException {
		super(path, name, levelLimit, maxOwners);
		useMainQueue = true;
		this.timeout = timeout;
	}

	// A zero level uses the default timeout; a negative one registers at once.
	protected void onRelease(int level) throws SQLException {
		if (level == 0)
			level = timeout;
		if (level < 0) {
			register();
		} else {
			com.valsalia.global.ExpiryQueue queue = null;
			// Both queues are static and created lazily under queueLock; useMainQueue picks which
			// one this resource uses.
			synchronized (queueLock) {
				if (useMainQueue) {
					if (timerQueue == null)
						timerQueue = new com.valsalia.global.ExpiryQueue();
					queue = timerQueue;
				} else {
					if (pendingQueue == null)
						pendingQueue = new com.valsalia.global.ExpiryQueue();
					queue = pendingQueue;
				}
			}
			// Schedules expiry level 1, the only level at which expire registers the resource.
			queue.schedule(this, 1, level, useMainQueue);
		}
	}

	public synchronized void expire(int level) {
		// For level 1, a closed lock or one no longer in use is releasable, so nothing is
		// registered; other levels are always releasable.
		if (isReleasable(level))
			return;
		if (level == 1)
			try {
				// A registration failure during expiry is ignored.
				register();
			} catch (SQLException ignored) {
			}
	}

	public boolean isReleasable(int level) {
		if (level == 1)
			return lock.isClosed() || !isInUse();
		else
			return true;
	}

	protected static final int LEVEL_SHARED = 1;
	protected static final int LEVEL_EXCLUSIVE = 2;
	protected static final int LEVEL_UPDATE = 3;
	protected static final int LEVEL_CLOSE = 4;
	protected static final int LEVEL_DEFAULT = 1;
	private int timeout;
	protected boolean useMainQueue;
	private static transient Object queueLock = new Object();
	private static transient com.valsalia.global.ExpiryQueue timerQueue = null;
	private static transient com.valsalia.global.ExpiryQueue pendingQueue = null;

}
