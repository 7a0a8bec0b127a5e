/*
 * Holds a session node's Uri and a small pool of reusable objects for subclasses that implement
 * fetch, closeObject and closeHandle. Objects come back through returnToPool and are closed by
 * closeObject when the pool is full or when commit drains it. A timeout resets state, and a config
 * change closes the handle.
 */
package com.dorlafen.cache;

import com.dorlafen.global.ObjectArrayList;
import java.sql.SQLException;

/**
 * Base for fetching from a <code>Uri</code>, keeping a small pool of
 * reusable objects.
 */
public abstract class PooledStatement extends SessionCleanup {
	public static final int STATUS_IDLE = 0x01;
	public static final int STATUS_OPEN = 0x02;
	public static final int STATUS_RUNNING = 0x03;
	public static final int STATUS_PAUSED = 0x04;
	public static final int STATUS_WAITING = 0x05;
	public static final int STATUS_DONE = 0x06;
	public static final int STATUS_ERROR = 0x07;
	public static final int STATUS_CLOSING = 0x08;
	public static final int STATUS_CANCELLED = 0x09;
	public static final int STATUS_FAILED = 0x0A;

	protected Uri handle;

	protected CacheConfig options;
	protected Object pending;

	protected final ObjectArrayList pool = new ObjectArrayList();

	protected PooledStatement(String id, SessionConfig node,
			int servletTransaction, int status, CacheConfig opts)
			throws SQLException {
		// The timeout passed up is never below 30000: an opts.timeout of 5000 gives 30000, while
		// 45000 stays 45000.
		super(id, node, servletTransaction, status, opts,
				opts.timeout < 30000 ? 30000 : opts.timeout);
		this.handle = node.uri;
		this.options = opts;
		configure(servletTransaction, opts);
	}

	public synchronized void onTimeout(int type) throws SQLException {
		resetState();
	}

	protected void returnToPool(Object o) {
		if (o != null) {
			// The size is checked outside the lock, and an object is added while the pool holds
			// five or fewer, so the pool can reach six; a null is ignored.
			if (pool.size() > 5) {
				closeObject(o);
			} else {
				synchronized (pool) {
					pool.add(o);
				}
			}
		}
	}

	public void commit() throws SQLException {
		try {
			// Status is PAUSED while pooled objects are being closed, and IDLE afterwards even if
			// closing throws.
			status = STATUS_PAUSED;
			releaseAll();
		} finally {
			status = STATUS_IDLE;
		}
	}

	protected void releaseAll() {
		if (pool.size() > 0) {
			synchronized (pool) {
				for (int i = pool.size() - 1; i >= 0; --i) {
					Object o = pool.takeAt(i);
					closeObject(o);
				}
			}
		}
	}

	protected abstract void closeObject(Object req);

	protected void onConfigChange(int flags, CacheConfig opts)
			throws SQLException {
		closeHandle();
	}

	protected abstract void closeHandle() throws SQLException;

	public Object fetch(int mode, Uri uri) throws SQLException {
		return fetch(mode, uri, null, null, 0);
	}

	public Object fetch(int mode, Uri uri, Object requestOrHttpConnection)
			throws SQLException {
		return fetch(mode, uri, requestOrHttpConnection, null, 0);
	}

	protected abstract Object fetch(int mode, Uri uri, Object request,
			Exception lastEx, int tries) throws SQLException;
}
