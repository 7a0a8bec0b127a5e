package com.valsalia.concurrent;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The open tables of the process, shared by all connections and counted by their users. A key
 * may be reserved while its table is created; no one opens it meanwhile.
 */
public class TableCache {
	private final InstanceFactory factory;
	private final HashMap<String, Object> tables = new HashMap<String, Object>();
	private final HashMap<String, Integer> users = new HashMap<String, Integer>();
	private final HashSet<String> reserved = new HashSet<String>();

	public TableCache(InstanceFactory factory) {
		this.factory = factory;
	}

	/**
	 * The table under key, opened through the factory the first time; null when the key stays
	 * reserved beyond the context's lock timeout.
	 */
	public synchronized Object open(String key, int lockScheme, DbFile file, int accessMode, TableContext context) throws SQLException {
		long end = System.currentTimeMillis() + context.lockTimeout;
		while (reserved.contains(key)) {
			long wait = end - System.currentTimeMillis();
			if (wait <= 0)
				return null;
			try {
				wait(wait);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
		Object table = tables.get(key);
		if (table == null) {
			table = factory.create(key, accessMode, file, lockScheme, context, null);
			tables.put(key, table);
			users.put(key, 0);
		}
		users.put(key, users.get(key) + 1);
		return table;
	}

	/** One user of the table under key is done; true when it was the last, and the table is gone. */
	public synchronized boolean close(String key, Object table) {
		Integer n = users.get(key);
		if (n == null || tables.get(key) != table)
			return true;
		if (n > 1) {
			users.put(key, n - 1);
			return false;
		}
		tables.remove(key);
		users.remove(key);
		notifyAll();
		return true;
	}

	/** Reserves key if no table is open under it, waiting up to timeout milliseconds. */
	public synchronized boolean reserve(String key, long timeout) {
		long end = System.currentTimeMillis() + timeout;
		while (tables.containsKey(key) || reserved.contains(key)) {
			long wait = end - System.currentTimeMillis();
			if (wait <= 0)
				return false;
			try {
				wait(wait);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		reserved.add(key);
		return true;
	}

	public synchronized void release(String key) {
		reserved.remove(key);
		notifyAll();
	}

	/** Forgets every table; their users keep what they hold. */
	public synchronized void clear() {
		tables.clear();
		users.clear();
		notifyAll();
	}
}
