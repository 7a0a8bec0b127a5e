package com.valsalia.concurrent;

import java.io.IOException;
import java.nio.channels.FileLock;

/**
 * A lock on a range of a file, held by this process and by its owner within it.
 */
public class RegionLock {
	final FileHandle handle;
	final long position;
	final long length;
	final Object owner;
	FileLock fileLock;

	RegionLock(FileHandle handle, Object owner, long position, long length, FileLock fileLock) {
		this.handle = handle;
		this.owner = owner;
		this.position = position;
		this.length = length;
		this.fileLock = fileLock;
	}

	/** Gives the lock back; null is allowed. */
	public static void release(RegionLock lock) {
		if (lock != null)
			lock.handle.unlock(lock);
	}

	void releaseFileLock() {
		try {
			if (fileLock != null && fileLock.isValid())
				fileLock.release();
		} catch (IOException ignored) {
		}
		fileLock = null;
	}
}
