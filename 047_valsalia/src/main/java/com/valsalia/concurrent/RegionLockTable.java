package com.valsalia.concurrent;

import java.util.HashSet;

/**
 * Locks of one file kept in this JVM, by the position they start at, for files whose own locks
 * can't be used: a position is held by one lock at a time.
 */
class RegionLockTable {
	private final HashSet<Long> held = new HashSet<Long>();

	/** Takes the position, waiting up to waitTime milliseconds for it to be free; false if it stays held. */
	synchronized boolean lock(long position, int waitTime) {
		long end = System.currentTimeMillis() + Math.max(0, waitTime);
		while (held.contains(position)) {
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				return false;
			try {
				wait(left);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		held.add(position);
		return true;
	}

	synchronized void unlock(long position) {
		if (held.remove(position))
			notifyAll();
	}

	synchronized boolean isLocked(long position) {
		return held.contains(position);
	}
}
