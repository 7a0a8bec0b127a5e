/*
 * Grants exclusive locks keyed by a long position. The first caller takes a free position at once,
 * and later callers queue and wait with a timeout. releaseLock frees the position and hands it to
 * the first queued waiter that accepts the signal.
 */
package com.valsalia.archive;

import com.valsalia.global.LongHashMap;
import com.valsalia.global.ObjectList;

public class LockManager {
	private ObjectList waitQueue = null;
	private LongHashMap lockMap = null;

	public LockManager() {
		waitQueue = new ObjectList();
		lockMap = new LongHashMap(103);
	}

	/**
	 * Returns false at once if the thread was interrupted (Thread.interrupted also clears the
	 * flag), or if the wait is interrupted. Otherwise it returns waitFor's result.
	 */
	public boolean acquireLock(long position, int timeout) {
		if (Thread.interrupted()) {
			return false;
		}
		LongKey li = new LongKey(position);
		synchronized (lockMap) {
			if (lockMap.get(position) == null) {
				li.state = 2;
				lockMap.put(position, li);
				return true;
			} else {
				waitQueue.add(li);
			}
		}
		try {
			return li.waitFor(timeout);
		} catch (InterruptedException e) {
			return false; // 被中断
		}
	}

	/**
	 * Only reports whether the position is currently held; nothing is removed.
	 */
	public boolean tryRelease(long position) {
		synchronized (lockMap) {
			return lockMap.containsKey(position);
		}
	}

	public boolean releaseLock(long position) {
		synchronized (lockMap) {
			boolean removed = lockMap.remove(position) != null;
			if (waitQueue.size() > 0) {
				// hand the lock to the first waiter that is still waiting
				int index = -1;
				// Queued entries for the position are removed one by one until one accepts the
				// signal. Entries whose signal fails are dropped from the queue.
				while ((index = waitQueue.indexOf(new Long(position))) >= 0) {
					LongKey li = (LongKey) waitQueue.remove(index);
					if (li.signal()) {
						lockMap.put(position, li);
						break;
					}
				}
			}
			return removed;
		}
	}
}
