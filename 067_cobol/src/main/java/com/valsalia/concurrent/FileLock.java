package com.valsalia.concurrent;

import java.io.IOException;

/**
 * A lock on a byte range of a file.
 */
public class FileLock {
	private final java.nio.channels.FileLock lock;

	FileLock(java.nio.channels.FileLock lock) {
		this.lock = lock;
	}

	public void release() {
		try {
			if (lock.isValid())
				lock.release();
		} catch (IOException e) {
			// the channel is already closed, which released the lock
		}
	}

	/** Releases the lock if there is one. */
	public static void release(FileLock lock) {
		if (lock != null)
			lock.release();
	}
}
