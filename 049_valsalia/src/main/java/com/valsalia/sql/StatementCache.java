/*
 * Keeps entries and row keys for a pool table, each list behind its own lock. maxSize is read from
 * the pool when built, and when the last entry is returned the cache removes itself as the pool's
 * cursor listener.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;

import java.sql.SQLException;

public class StatementCache {
	protected int maxSize;

	private AbstractTable4 pool;

	private ObjectList entries = new ObjectList();

	protected ObjectList keys = new ObjectList();

	private ObjectList probeBytes = new ObjectList();

	private RowKey probeKey = new RowKey(null, null, null);

	public StatementCache(AbstractTable4 p) throws SQLException {
		pool = p;
		maxSize = p.readRecords(true, 3000);
	}

	protected int getMaxSize() {
		return maxSize;
	}

	protected void addEntry(FilteredKeyFactory entry) {
		synchronized (entries) {
			entries.add(entry);
		}
	}

	protected void returnEntry(FilteredKeyFactory entry) {
		synchronized (entries) {
			entries.remove(entry);
			if (entries.size() == 0)
				pool.removeCursorListener(this);
		}
	}

	protected boolean isEmpty() {
		boolean result = true;
		synchronized (keys) {
			result = keys.size() == 0;
		}
		return result;
	}

	protected void addKey(RowKey entry) {
		synchronized (keys) {
			// A key is added only when the pool gives its bytes a positive length, they aren't
			// among the probe bytes, and no equal key is listed; the probeBytes lock is taken
			// inside the keys lock.
			if (pool.keyLength(entry.keyBytes) > 0 && !containsBytes(entry.keyBytes)) {
				if (keys.indexOf(entry) < 0) {
					keys.add(entry);
				}
			}
		}
	}

	protected void addProbeBytes(byte[] bytes) {
		synchronized (probeBytes) {
			probeBytes.add(bytes);
		}
	}

	protected boolean containsBytes(byte[] bytes) {
		boolean res = false;
		synchronized (probeBytes) {
			res = probeBytes.contains(bytes);
		}
		return res;
	}

	protected RowKey createKey(byte[] bytes) {
		synchronized (keys) {
			return KeyFactory.findKey(keys, probeKey, bytes);
		}
	}

}
