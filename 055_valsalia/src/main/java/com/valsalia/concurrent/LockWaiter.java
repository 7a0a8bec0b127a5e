/*
 * Queue node for a thread waiting on a block lock, keyed by block id.
 */
package com.valsalia.concurrent;

/**
 * 表示一个加锁节点的类。
 * <p>
 * 
 * 
 */

class LockWaiter extends StorageBase {
	/**
	 * 此等待节点涉及的块编号。
	 */

	long id;

	LockWaiter(long id) {
		this.id = id;
	}

	/**
	 * 判别两个 LockWaiter 是否相等。
	 */

	public boolean equals(Object o) {
		// Also matches a Number by value, so lookups by id can find the node.
		if (o != null) {
			if (o instanceof LockWaiter)
				return id == ((LockWaiter) o).id;
			else if (o instanceof Number)
				return id == ((Number) o).longValue();
		}

		return false;
	}
}
