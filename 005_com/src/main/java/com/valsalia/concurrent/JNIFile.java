package com.valsalia.concurrent;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.HashMap;
import java.util.Map;

/**
 * A file opened for NativeFileStorage: positioned reads and writes, length, and region locks that
 * other processes see (the operating system's file locks). Modes 0 to 3 open it for writing,
 * with each write reaching the device; any other mode reads only.
 */
class JNIFile {
	private final RandomAccessFile file;
	private final Map<Long, FileLock> locks = new HashMap<Long, FileLock>();

	JNIFile(File path, int mode) throws IOException {
		file = new RandomAccessFile(path, mode >= 0 && mode <= 3 ? "rws" : "r");
	}

	void seek(long position) throws IOException {
		file.seek(position);
	}

	int read(byte[] buffer, int offset, int count) throws IOException {
		return file.read(buffer, offset, count);
	}

	void write(byte[] buffer, int offset, int count) throws IOException {
		file.write(buffer, offset, count);
	}

	void setLength(long length) throws IOException {
		file.setLength(length);
	}

	long length() throws IOException {
		return file.length();
	}

	/**
	 * Waits up to timeoutMillis for the region; false when it stays held by another owner.
	 */
	boolean lock(long start, long length, boolean shared, int timeoutMillis) throws IOException {
		long end = System.currentTimeMillis() + Math.max(0, timeoutMillis);
		while (true) {
			if (tryLock(start, length, shared)) {
				return true;
			}
			if (System.currentTimeMillis() >= end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	synchronized boolean tryLock(long start, long length, boolean shared) throws IOException {
		FileLock lock;
		try {
			lock = file.getChannel().tryLock(start, length, shared && file.getChannel().isOpen());
		} catch (OverlappingFileLockException e) {
			return false;
		}
		if (lock == null) {
			return false;
		}
		locks.put(start, lock);
		return true;
	}

	synchronized void unlock(long start, long length) throws IOException {
		FileLock lock = locks.remove(start);
		if (lock != null) {
			lock.release();
		}
	}

	synchronized void close() throws IOException {
		locks.clear();
		file.close();
	}
}
