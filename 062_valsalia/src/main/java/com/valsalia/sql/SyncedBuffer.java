/*
 * Holds a state value, a list of pending items and a long-keyed table; isEmpty checks the pending
 * list while holding its lock.
 */
package com.valsalia.sql;

import com.valsalia.global.LongHashtable;
import com.valsalia.global.ObjectArrayList;

class SyncedBuffer {
	protected int state;

	protected ObjectArrayList pending = new ObjectArrayList();

	protected LongHashtable buffer = new LongHashtable();

	protected final int getState() {
		return this.state;
	}

	protected final boolean isEmpty() {
		synchronized (this.pending) {
			return this.pending.size() == 0;
		}
	}
}
