package com.valsalia.concurrent;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.HashMap;

/**
 * Random access to a local file with byte-range locks through the operating system. Modes 0 to 3
 * open it read-write, any other mode read-only; a read-only file takes shared locks only.
 */
class LockableFileAccess {
	private final RandomAccessFile file;
	private final boolean writable;
	private final HashMap<String, FileLock> locks = new HashMap<String, FileLock>();

	LockableFileAccess(LocalFile localFile, int mode) throws IOException {
		this.writable = mode >= 0 && mode <= 3;
		this.file = new RandomAccessFile(localFile.getAbsolutePath(), writable ? "rw" : "r");
	}

	void seek(long position) throws IOException {
		file.seek(position);
	}

	int read(byte[] buffer, int offset, int length) throws IOException {
		return file.read(buffer, offset, length);
	}

	void write(byte[] buffer, int offset, int length) throws IOException {
		file.write(buffer, offset, length);
	}

	void setLength(long length) throws IOException {
		file.setLength(length);
	}

	long length() throws IOException {
		return file.length();
	}

	synchronized void close() throws IOException {
		locks.clear();
		file.close();
	}

	/** Locks the region if no other holder, here or in another process, has it; false if one has. */
	synchronized boolean tryLock(long position, long size, boolean shared) throws IOException {
		FileLock lock;
		try {
			lock = file.getChannel().tryLock(position, size, shared || !writable);
		} catch (OverlappingFileLockException e) {
			return false;
		}
		if (lock == null)
			return false;
		locks.put(position + ":" + size, lock);
		return true;
	}

	/** tryLock, retried until waitTime milliseconds have passed. */
	boolean lock(long position, long size, boolean shared, int waitTime) throws IOException {
		long end = System.currentTimeMillis() + Math.max(0, waitTime);
		while (!tryLock(position, size, shared)) {
			if (System.currentTimeMillis() >= end)
				return false;
			try {
				Thread.sleep(Math.min(20, Math.max(1, end - System.currentTimeMillis())));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return true;
	}

	synchronized void unlock(long position, long size) throws IOException {
		FileLock lock = locks.remove(position + ":" + size);
		if (lock != null)
			lock.release();
	}
}
