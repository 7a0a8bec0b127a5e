package com.valsalia.concurrent;

import java.io.IOException;
import java.nio.channels.FileLock;
import java.sql.SQLException;

import com.valsalia.util.SqlErrors;

/**
 * A lock held by an owner (a connection or statement): a byte range of a file, or a lock the
 * table keeps in memory only.
 */
public class LockHandle {
	private final Object owner;
	private FileLock lock;
	private RandomFile file;
	final long position;
	final long length;

	public LockHandle(Object owner) {
		this(owner, null, null, 0L, 0L);
	}

	LockHandle(Object owner, RandomFile file, FileLock lock, long position, long length) {
		this.owner = owner;
		this.file = file;
		this.lock = lock;
		this.position = position;
		this.length = length;
	}

	public Object getOwner() {
		return owner;
	}

	/** Releases the lock; null is ignored. */
	public static void release(LockHandle handle) throws SQLException {
		if (handle != null) {
			handle.unlock();
		}
	}

	synchronized void unlock() throws SQLException {
		if (file != null) {
			file.forget(this);
			file = null;
		}
		if (lock != null) {
			try {
				if (lock.isValid()) {
					lock.release();
				}
			} catch (IOException e) {
				throw SqlErrors.create("Failed to release a lock: " + e, 0x58030);
			} finally {
				lock = null;
			}
		}
	}
}
