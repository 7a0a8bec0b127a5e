/*
 * Named resource guarded by a ResourceLock that registers itself with a ResourceManager under its
 * path. Constructing one creates the lock and acquires it at the given level, so every instance
 * starts held. release drops a level and, while the lock still reports use, calls onRelease, which
 * by default registers the resource. finalize deregisters it. Subclasses supply the manager and
 * may override onRelease and the type name used in error messages.
 */
package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

public abstract class LockedResource implements Lockable {

	public String getName() {
		return name;
	}

	public StringBuffer appendTo(StringBuffer sb) {
		return sb.append(path);
	}

	protected abstract ResourceManager getManager();

	protected String getTypeName() {
		return "object";
	}

	/**
	 * Acquisition runs here, so an interrupted wait makes construction fail with an SQLException.
	 */
	public LockedResource(String path1, String name1, int level, int maxLevel)
			throws SQLException {
		path = null;
		lock = null;
		path = path1;
		name = name1;
		lock = new ResourceLock(maxLevel);
		acquireLock(level);
	}

	protected void finalize() throws SQLException {
		deregister();
	}

	public void checkOpen() throws SQLException {
		if (lock.isClosed())
			throw SQLState.SQLException("Failed to access " + getTypeName()
					+ " " + name + " for it has been closed.", 0x60000);
		else
			return;
	}

	public void acquireLock(int level) throws SQLException {
		checkOpen();
		try {
			lock.acquire(level);
		} catch (InterruptedException e2) {
			throw SQLState.SQLException("Failed to acquire " + getTypeName()
					+ " " + name, e2, 0xb0100);
		}
	}

	/**
	 * retimeout is passed to onRelease unchanged; subclasses read it as a timeout.
	 */
	public synchronized void release(int level, int retimeout)
			throws SQLException {
		if (lock != null) {
			lock.release(level);
			if (lock.isInUse())
				onRelease(retimeout);
		}
	}

	protected void onRelease(int level) throws SQLException {
		register();
	}

	protected void register() throws SQLException {
		getManager().put(path, this);
	}

	public boolean isClosed() {
		return lock.isClosed();
	}

	public void deregister() throws SQLException {
		getManager().remove(this);
	}

	public synchronized void clearLocks() {
		lock.clear();
	}

	public boolean isInUse() {
		return lock.isInUse();
	}

	public void changeLockLevel(int curLevel, int newLevel) throws SQLException {
		checkOpen();
		try {
			lock.changeLevel(curLevel, newLevel);
		} catch (InterruptedException e2) {
			throw SQLState.SQLException("Failed to change lock level", e2,
					0xb0100);
		}
	}

	public Object getAttachment() {
		return null;
	}

	private String name = null;
	protected String path;
	protected ResourceLock lock;

}
