package com.valsalia.concurrent;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.HashMap;

/**
 * File with region locks, done in Java: RandomAccessFile for the data and FileChannel locks for
 * the regions. mode 0 opens read-only, any other mode read-write.
 */
class JNIFile
{
	private RandomAccessFile raf;
	private final HashMap<Long, FileLock> locks = new HashMap<Long, FileLock>();

	JNIFile(File file, int mode) throws IOException
	{
		raf = new RandomAccessFile(file, mode == 0 ? "r" : "rw");
	}

	static int getType(String path)
	{
		File f = new File(path);
		if(f.isFile()) return DbFile.TYPE_FILE;
		if(f.isDirectory()) return DbFile.TYPE_DIRECTORY;
		return DbFile.TYPE_UNKNOWN;
	}

	void seek(long offset) throws IOException { raf.seek(offset); }

	int read(byte[] b, int off, int len) throws IOException { return raf.read(b, off, len); }

	void write(byte[] b, int off, int len) throws IOException { raf.write(b, off, len); }

	void setLength(long len) throws IOException { raf.setLength(len); }

	long length() throws IOException { return raf.length(); }

	synchronized void close() throws IOException
	{
		for(FileLock l : locks.values()) if(l.isValid()) l.release();
		locks.clear();
		raf.close();
	}

	/** Tries to lock the region until timeout milliseconds have passed; true when locked. */
	boolean lock(long offset, long length, boolean shared, int timeout) throws IOException
	{
		long deadline = System.currentTimeMillis() + Math.max(0, timeout);
		while(true)
		{
			if(tryLock(offset, length, shared)) return true;
			if(System.currentTimeMillis() >= deadline) return false;
			try
			{
				Thread.sleep(5);
			} catch(InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	synchronized boolean tryLock(long offset, long length, boolean shared) throws IOException
	{
		if(locks.containsKey(offset)) return false;
		try
		{
			FileLock l = raf.getChannel().tryLock(offset, length, shared);
			if(l == null) return false;
			locks.put(offset, l);
			return true;
		} catch(OverlappingFileLockException e)
		{
			return false;
		}
	}

	synchronized boolean unlock(long offset, long length) throws IOException
	{
		FileLock l = locks.remove(offset);
		if(l == null) return false;
		l.release();
		return true;
	}
}
