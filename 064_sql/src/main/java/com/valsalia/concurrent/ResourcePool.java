package com.valsalia.concurrent;

import com.valsalia.sql.BaseTable;
import com.valsalia.util.Markers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tables open in this JVM by key, shared by the statements that use them and counted; a key can
 * be reserved (while its file is created or rebuilt), which keeps others from opening it.
 */
public class ResourcePool {
	private final TableFactory factory;
	private final HashMap<String, Object> tables = new HashMap<String, Object>();
	private final HashMap<String, Integer> uses = new HashMap<String, Integer>();
	private final HashMap<String, Thread> reserved = new HashMap<String, Thread>();

	public ResourcePool(TableFactory factory) {
		this.factory = factory;
	}

	/**
	 * The table of key, created by the factory when no statement uses it yet; Markers.TIMED_OUT
	 * when the key stays reserved by another thread beyond the settings' timeout.
	 */
	public synchronized Object acquire(String key, int type, Object instance, int tableFlags, Session settings)
			throws SQLException {
		long end = System.currentTimeMillis() + settings.timeout;
		while (reserved.containsKey(key) && reserved.get(key) != Thread.currentThread()) {
			long wait = end - System.currentTimeMillis();
			if (wait <= 0) {
				return Markers.TIMED_OUT;
			}
			try {
				wait(wait);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return Markers.TIMED_OUT;
			}
		}
		Object t = tables.get(key);
		if (t == null) {
			t = factory.create(key, type, instance, tableFlags, settings, null);
			tables.put(key, t);
			uses.put(key, Integer.valueOf(0));
		}
		uses.put(key, Integer.valueOf(uses.get(key).intValue() + 1));
		return t;
	}

	/**
	 * Reserves key for this thread, waiting up to timeout while another thread has it reserved;
	 * false when it is in use or stays reserved.
	 */
	public synchronized boolean reserve(String key, int timeout) {
		long end = System.currentTimeMillis() + timeout;
		while (reserved.containsKey(key) && reserved.get(key) != Thread.currentThread()) {
			long wait = end - System.currentTimeMillis();
			if (wait <= 0) {
				return false;
			}
			try {
				wait(wait);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		if (tables.containsKey(key)) {
			return false;
		}
		reserved.put(key, Thread.currentThread());
		return true;
	}

	/**
	 * Ends this thread's reservation of key, or else one use of its table; true when that was the
	 * table's last use, which the caller then closes.
	 */
	public synchronized boolean release(String key) {
		if (reserved.get(key) == Thread.currentThread()) {
			reserved.remove(key);
			notifyAll();
			return false;
		}
		Integer n = uses.get(key);
		if (n == null) {
			return false;
		}
		if (n.intValue() <= 1) {
			uses.remove(key);
			tables.remove(key);
			notifyAll();
			return true;
		}
		uses.put(key, Integer.valueOf(n.intValue() - 1));
		return false;
	}

	/** Closes every table of the pool. */
	public void closeAll() {
		ArrayList<Object> all;
		synchronized (this) {
			all = new ArrayList<Object>(tables.values());
			tables.clear();
			uses.clear();
			notifyAll();
		}
		for (int i = 0; i < all.size(); i++) {
			try {
				((BaseTable) all.get(i)).close();
			} catch (SQLException e) {
			}
		}
	}
}
