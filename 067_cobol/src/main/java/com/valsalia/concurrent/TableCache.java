package com.valsalia.concurrent;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The tables open in this process, shared by every connection and counted by their users, and
 * the names of table definitions being changed.
 */
public class TableCache {
	/** What open() returns when another thread kept the table for longer than the timeout. */
	public static final Object BUSY = new Object();

	private final TableFactory factory;
	private final Map<String, Object> tables = new HashMap<String, Object>();
	private final Map<String, Integer> users = new HashMap<String, Integer>();
	private final HashSet<String> opening = new HashSet<String>();
	private final HashSet<String> locked = new HashSet<String>();

	public TableCache(TableFactory factory) {
		this.factory = factory;
	}

	/**
	 * The shared table of key, created by the factory on first use; null when the factory can't
	 * define it, BUSY when another thread is still opening it after the timeout.
	 */
	public Object open(String key, int mode, Object resourceInfo, int retryMax, ConnectionInfo info) throws SQLException {
		synchronized (this) {
			long end = System.currentTimeMillis() + info.timeout;
			while (opening.contains(key)) {
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					return BUSY;
				try {
					wait(left);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return BUSY;
				}
			}
			Object table = tables.get(key);
			if (table != null) {
				users.put(key, Integer.valueOf(users.get(key).intValue() + 1));
				return table;
			}
			opening.add(key);
		}
		Object table = null;
		try {
			table = factory.createTable(key, mode, resourceInfo, retryMax, info, null);
			return table;
		} finally {
			synchronized (this) {
				opening.remove(key);
				if (table != null) {
					tables.put(key, table);
					users.put(key, Integer.valueOf(1));
				}
				notifyAll();
			}
		}
	}

	/** One user less of key's table; the last one closes it. Returns true when it was closed. */
	public boolean release(String key) throws SQLException {
		Object table;
		synchronized (this) {
			Integer count = users.get(key);
			if (count == null)
				return false;
			if (count.intValue() > 1) {
				users.put(key, Integer.valueOf(count.intValue() - 1));
				return false;
			}
			users.remove(key);
			table = tables.remove(key);
		}
		close(table);
		return true;
	}

	private static void close(Object table) throws SQLException {
		if (table instanceof AutoCloseable) {
			try {
				((AutoCloseable) table).close();
			} catch (SQLException e) {
				throw e;
			} catch (Exception e) {
				throw com.valsalia.global.SQLState.SQLException("Failed to close " + table + ": " + e, 393216);
			}
		}
	}

	/** Closes every shared table. */
	public void clear() {
		Object[] all;
		synchronized (this) {
			all = tables.values().toArray();
			tables.clear();
			users.clear();
		}
		for (int i = 0; i < all.length; i++) {
			try {
				close(all[i]);
			} catch (SQLException e) {
				// the table is dropped from the cache all the same
			}
		}
	}

	public synchronized boolean isLocked(String name) {
		return locked.contains(name);
	}

	/** Locks a table name, waiting for up to timeout milliseconds; false if it stays locked. */
	public synchronized boolean tryLock(String name, int timeout) {
		long end = System.currentTimeMillis() + Math.max(timeout, 0);
		while (locked.contains(name)) {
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
		locked.add(name);
		return true;
	}

	public synchronized void unlock(String name) {
		locked.remove(name);
		notifyAll();
	}
}
