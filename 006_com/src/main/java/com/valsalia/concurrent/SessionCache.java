package com.valsalia.concurrent;

import com.valsalia.global.SQLID;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A pool of open resources shared by their users under a key: the databases opened, one per file
 * and lock type (SharedAccessFile.open, whose tables reach it through getCache), or the connections
 * to a server, one per server and login, that its factory opens (SftpFile.open). Callers
 * synchronize on the pool around a lookup and what follows it.
 */
public class SessionCache {
	private final HashMap entries = new HashMap();
	private final SessionFactory factory;
	private final ReentrantLock opening = new ReentrantLock();

	public SessionCache() {
		this(null);
	}

	public SessionCache(SessionFactory factory) {
		this.factory = factory;
	}

	public Object get(Object key) {
		return entries.get(key);
	}

	public void put(Object key, Object value) {
		entries.put(key, value);
	}

	public void remove(Object key) {
		entries.remove(key);
	}

	/**
	 * The connection kept under key, opened by the factory for request when there is none or the
	 * one kept was closed; SQLID.TimeoutFlag when another open holds the pool beyond timeout ms.
	 */
	public Object acquire(String key, int flag, RemoteFile request, int retries, ConnectionConfig config, int timeout)
			throws SQLException {
		try {
			if (!opening.tryLock(timeout, TimeUnit.MILLISECONDS))
				return SQLID.TimeoutFlag;
		} catch (InterruptedException e) {
			return SQLID.TimeoutFlag;
		}
		try {
			RemoteFile connection;
			synchronized (this) {
				connection = (RemoteFile) entries.get(key);
			}
			if (connection == null || connection.state != 2) {
				connection = factory.create(flag, request, retries, config);
				synchronized (this) {
					entries.put(key, connection);
				}
			}
			return connection;
		} finally {
			opening.unlock();
		}
	}

	/** Closes the connections kept and empties the pool. */
	public synchronized void clear() {
		for (Object value : entries.values()) {
			try {
				if (value instanceof RemoteFile)
					((RemoteFile) value).disconnect();
			} catch (SQLException e) {
			}
		}
		entries.clear();
	}
}
