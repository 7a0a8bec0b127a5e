/*
 * Grants exclusive locks per block id: locks maps an id to its current holder, and lockObjects
 * keeps the waiters queued behind it. release removes the holder and installs a woken waiter while
 * holding the same monitor, so no other caller can take the id between the two steps.
 */
package com.valsalia.concurrent;

import com.valsalia.global.LongHashtable;
import com.valsalia.global.RecordList;

/**
 * 管理文件锁的类。
 * 
 * 
 */

public class LockManager {
	private RecordList lockObjects = null;
	private LongHashtable locks = null;

	/**
	 * 新建加锁管理器。
	 */

	public LockManager() {
		lockObjects = new RecordList();
		locks = new LongHashtable(103);
	}

	/**
	 * 在指定的时间内，对某个指定的块数据加锁。
	 * 
	 * @param id
	 *            要加锁的块的编号。
	 * @param timeout
	 *            等待加锁的时间（毫秒），超过后若指定的块仍然被锁，则将加锁放弃而返回false。
	 * 
	 * @return 加锁是否成功。
	 */

	public boolean lockWithTimeout(long id, int timeout) {
		if (Thread.interrupted())
			return false;

		LockWaiter w = new LockWaiter(id);
		synchronized (locks) {
			// The check and the put share the monitor, so two callers cannot both see the id free;
			// a queued waiter then blocks outside the monitor.
			if (locks.get(id) == null) {
				w.state = 2;
				locks.put(id, w);
				return true;
			} else {
				lockObjects.add(w);
			}
		}

		try {
			return w.await(timeout);
		} catch (InterruptedException ex) {
			return false;
		}
	}

	/**
	 * 判断某个块的数据区是否加了锁。
	 * 
	 */

	public boolean unlock(long id) {
		synchronized (locks) {
			return locks.containsKey(id);
		}
	}

	/**
	 * 解除某一个块的数据区的锁，并把锁交给第一个可唤醒的等待者。
	 * 
	 * @return 该块原先是否有锁。
	 */

	public boolean release(long id) {
		LockWaiter w;

		synchronized (locks) {
			boolean ok = locks.remove(id) != null;

			while (lockObjects.size() > 0) {
				int j = lockObjects.indexOf(new Long(id));

				if (j < 0)
					break;

				w = (LockWaiter) lockObjects.get(j);
				if (w.wake()) {
					locks.put(id, w);
					break;
				}
			}

			return ok;
		}
	}
}
