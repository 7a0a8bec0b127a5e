package com.valsalia.concurrent;

import com.valsalia.global.HashBucketBase;
import com.valsalia.global.Sentinel;

import java.sql.SQLException;

/**
 * Open databases and tables shared under a key: the first caller creates the entry through the
 * cache's factory, and later callers get the same one. A caller that finds the entry still being
 * created by another thread waits up to the connection's timeoutMillis, then gets
 * Sentinel.TIMEOUT. Written from SharedAccessDatabase and CachedTable.
 */
public class ObjectCache {
	private static final Object LOADING = new Object();
	private final EntryFactory factory;
	private final HashBucketBase entries = new HashBucketBase();

	public ObjectCache(EntryFactory factory) {
		this.factory = factory;
	}

	public Object get(String key, int token, Object source, int flag, ConnectionInfo c) throws SQLException {
		long deadline = System.currentTimeMillis() + c.timeoutMillis;
		synchronized (this) {
			for (Object entry = entries.get(key); entry != null; entry = entries.get(key)) {
				if (entry != LOADING)
					return entry;
				long wait = deadline - System.currentTimeMillis();
				if (wait <= 0)
					return Sentinel.TIMEOUT;
				try {
					wait(wait);
				} catch (InterruptedException e) {
					return Sentinel.TIMEOUT;
				}
			}
			entries.put(key, LOADING);
		}
		Object entry = null;
		try {
			entry = factory.create(key, token, source, flag, c, null);
			return entry;
		} finally {
			synchronized (this) {
				if (entry == null)
					entries.remove(key);
				else
					entries.put(key, entry);
				notifyAll();
			}
		}
	}

	public synchronized void clear() {
		entries.clear();
	}
}
