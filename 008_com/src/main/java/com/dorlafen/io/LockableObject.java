/*
 * Base for objects guarded by a `ModeLock` and kept in a `LockingCache` under a key. The
 * constructor takes the lock in the given mode at once. `acquireRange` releases a mode, and once
 * the lock reports closed it calls `onLastRelease`, which by default hands the object back to its
 * pool. `checkOpen` refuses use whenever `lock.isHeld()` is true. `finalize` asks the pool to
 * finish the object only when it is not held.
 */
package com.dorlafen.io;

import com.dorlafen.global.SqlErrors;
import java.sql.SQLException;

public abstract class LockableObject implements Lockable {
	private String name = null;
	protected String key = null;
	protected ModeLock lock = null;

	protected abstract LockingCache getPool();

	public String getName() {
		return name;
	}

	@Override
	public StringBuffer appendTo(StringBuffer sb) {
		return sb.append(key);
	}

	protected String getDescription() {
		return "object";
	}

	public LockableObject(String key, String name, int mode, int lockCapacity) throws SQLException {
		this.key = key;
		this.name = name;
		// The lock must exist before `acquire`, because `acquire` calls `checkOpen`, which reads
		// `lock`.
		lock = new ModeLock(lockCapacity);
		acquire(mode);
	}

	@Override
	protected void finalize() throws SQLException {
		if (!isHeld()) {
			LockingCache pool = getPool();
			if (pool != null) {
				pool.finish(this, false);
			}
		}
	}

	public void checkOpen() throws SQLException {
		if (lock.isHeld()) {
			throw SqlErrors.create("Failed to access " + getDescription() + " " + name +
								   " for it has been closed.", 393216);
		}
	}

	@Override
	public void acquire(int mode) throws SQLException {
		// A refused object fails here before any wait; an interrupted wait is turned into an
		// `SQLException` with code 721152.
		checkOpen();
		try {
			lock.acquire(mode);
		} catch (InterruptedException e) {
			throw SqlErrors.create("Failed to acquire " + getDescription() + " " + name,
								   e, 721152);
		}
	}

	@Override
	public synchronized void acquireRange(int mode, int release) throws
			SQLException {
		// Tolerates a null lock, although the constructor always sets one.
		if (lock != null) {
			lock.release(mode);
			if (lock.isClosed()) {
				onLastRelease(release);
			}
		}
	}

	/**
	 * Subclasses can override this hook; the default puts the object back in its pool.
	 */
	protected void onLastRelease(int release) throws SQLException {
		returnToPool();
	}

	protected void returnToPool() throws SQLException {
		LockingCache pool = getPool();
		if (pool != null) {
			// Registers this object under its own key with `markLoading`; nothing happens when
			// `getPool` returns null.
			pool.markLoading(key, this);
		}
	}

	/** Whether nobody holds the object, so that its pool may take it back. */
	public boolean isReleasable() {
		return lock.isClosed();
	}

	@Override
	public boolean isHeld() {
		return lock.isHeld();
	}

	@Override
	public void releaseAll() {
		lock.releaseAll();
	}

	@Override
	public boolean isClosed() {
		return lock.isClosed();
	}

	public void changeLockLevel(int oldlock, int newlock) throws SQLException {
		checkOpen();
		try {
			lock.changeLockLevel(oldlock, newlock);
		} catch (InterruptedException e) {
			throw SqlErrors.create("Failed to change lock level", e, 721152);
		}
	}

	@Override
	public Object getHolder() {
		return null;
	}

}
