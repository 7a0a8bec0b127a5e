package com.valsalia.concurrent;

import java.sql.SQLException;

import com.valsalia.global.ConversionErrors;

/**
 * A resource that is opened under a name and shared until it is closed; AbstractInitializer (and
 * through it AbstractRowCursor) and CachedTable (which named it CacheEntry, the same constructor)
 * build on it. Written from those callers: the name it reports, the open check that work on it
 * starts with, the count of those that hold it (acquire, release of a mode and session, as
 * AbstractDatabase counts its users), and the hooks its subclasses override: what it drops when
 * the last holder lets go (release), what it writes out (flushAll), the cache it is shared
 * through (getCache).
 */
public abstract class SharedResource {
	private final String name;
	private volatile boolean closed;
	private int users;
	/** Set until the resource is first initialized (initialize). */
	protected boolean pendingInit = true;

	protected SharedResource(String name, String path, int kind, int timeout, int options) throws SQLException {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isClosed() {
		return closed;
	}

	public void close() throws SQLException {
		closed = true;
	}

	/** The kind of resource its messages name. */
	protected String getKind() {
		return "resource";
	}

	public synchronized void acquire(int mode) {
		users++;
	}

	/** One holder lets go; once none holds it, what it keeps is dropped (release()). */
	public void release(int mode, int sessionId) throws SQLException {
		synchronized (this) {
			if (users > 0)
				users--;
			if (users > 0)
				return;
		}
		release();
	}

	/** Drops what the resource keeps while held; nothing here. */
	public void release() throws SQLException {
	}

	/** True when no one holds the resource. */
	public synchronized boolean isIdle() {
		return users == 0;
	}

	/** True when the resource may be closed: no one holds it. */
	public boolean isClosable() {
		return isIdle();
	}

	/** Writes out what the resource holds unwritten; nothing here. */
	public void flushAll() throws SQLException {
	}

	/** The cache the resource is shared through; none here. */
	protected ObjectCache getCache() {
		return null;
	}

	/** Marks the resource initialized in state (AbstractInitializer's states). */
	protected void initialize(int state) throws SQLException {
		pendingInit = false;
	}

	/** Fails once the resource is closed. */
	protected void checkOpen() throws SQLException {
		if (closed)
			throw ConversionErrors.createException(getName() + " has been closed.", 393216);
	}
}
