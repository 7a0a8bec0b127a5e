package com.valsalia.concurrent;

import com.dorlafen.global.CircularLinkedList;
import com.valsalia.cache.LongHashtable;

/**
 * Grants exclusive locks on long keys. Requests for a held key wait in a
 * queue and are handed the lock when it is released.
 */
public class KeyedLockManager {
	private CircularLinkedList waitQueue = null;
	private LongHashtable lockMap = null;

	public KeyedLockManager() {
		super();
		waitQueue = new CircularLinkedList();
		lockMap = new LongHashtable(103);
	}

	/**
	 * Attempts to lock on the given key, waiting if it is already held.
	 */
	public boolean tryAcquire(final long key, final int secToWait) {
		// An interrupt that is already pending fails fast and clears the flag.
		if (Thread.interrupted())
			return false;

		LongKey current = new LongKey(key);
		synchronized (lockMap) {
			// A free key is taken at once, with its entry stored as the holder.
			if (lockMap.get(key) == null) {
				current.state = WaitLatch.STATE_SIGNALED;
				lockMap.put(key, current);
				return true;
			}
			// The waiter is queued under the map lock so a concurrent release cannot miss it.
			waitQueue.addLast(current);
		}
		try {
			// The wait happens outside the lock so release can proceed.
			return current.awaitWithTimeout(secToWait);
		} catch (InterruptedException ie) {
			return false;
		}
	}

	/**
	 * Only reports whether the key is held; nothing is removed.
	 */
	public boolean forget(final long key) {
		boolean contains;
		synchronized (lockMap) {
			contains = lockMap.containsKey(key);
		}
		return contains;
	}

	public boolean release(final long key) {
		boolean result;
		synchronized (lockMap) {
			result = (lockMap.remove(key) != null);

			if (waitQueue.size() > 0) {
				int index;
				while ((index = waitQueue.indexOf(new Long(key))) >= 0) {

					LongKey ref = (LongKey) waitQueue.getOrNull(index);
					// The handoff goes to the waiter whose signal succeeds, and that waiter is
					// stored as the new holder.
					if (ref.signal()) {
						lockMap.put(key, ref);
						break;
					}
				}
			}
		}
		return result;
	}
}
