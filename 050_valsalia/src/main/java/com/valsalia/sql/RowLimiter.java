/*
 * Tracks a key limit, the sources using it and a queue of waiting cache keys. The limit is fixed
 * at construction from the table's row count. Once the last pending source is removed the limiter
 * unregisters itself from its table.
 */
package com.valsalia.sql;

import com.valsalia.global.IntHashMap;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ResultQueueImpl;

import java.sql.SQLException;

public class RowLimiter {

	private TableBase table;

	/** 队列中key的最大值限制。 */
	protected int limit;

	private ResultQueueImpl pendingRows;

	protected ObjectList waitingRows;

	protected IntHashMap indexMap;

	public RowLimiter(TableBase table) throws SQLException {
		pendingRows = new ResultQueueImpl();
		waitingRows = new ObjectList();
		indexMap = new IntHashMap();
		this.table = table;
		limit = table.getRowCount(true, 3000);
	}

	protected int getLimit() {
		return limit;
	}

	protected void addPending(BatchSelectSource source) {
		pendingRows.add(source);
	}

	protected void removePending(BatchSelectSource source) {
		synchronized (pendingRows) {
			pendingRows.remove(source);
			if (pendingRows.size() == 0) {
				table.removeWaiter(this);
			}
		}
	}

	protected boolean isEmpty() {
		synchronized (waitingRows) {
			return waitingRows.size() == 0;
		}
	}

	/**
	 * Only keys from 1 to limit are queued, and each key once, since indexMap rejects a key
	 * already present.
	 */
	protected void addWaiting(CacheKey cachekey) {
		synchronized (waitingRows) {
			if (cachekey.key <= limit && cachekey.key > 0 && indexMap.get(cachekey.key) == null) {
				waitingRows.add(cachekey);
				indexMap.put(cachekey.key, cachekey);
			}
		}
	}
}
