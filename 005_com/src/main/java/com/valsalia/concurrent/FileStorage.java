package com.valsalia.concurrent;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.sql.SQLException;

import com.dorlafen.global.SqlErrors;

/**
 * File Class.
 */
public class FileStorage extends LockedFile
{

	/** 对应的文件对象 */
	private File file = null;

	/**
	 * 操作此文件的随机访问类, RandomAccessFile 是JAVA的类库下的java.io包中定义的。
	 */
	private RandomAccessFile raf = null;

	private FileChannel channel = null;

	/**
	 * Modes 0-3 open read-write as "rws", writing content and metadata synchronously. Any other
	 * mode opens read-only.
	 */
	private static String modeFor(int i)
	{
		switch (i)
		{
		case 0:
		case 1:
		case 2:
		case 3:
			return "rws";
		default:
			return "r";
		}
	}

	public File getFile()
	{
		return file;
	}

	//
	// constructor
	//

	/**
	 * 构造函数
	 * 
	 * @param url
	 *            String, 不带schema的文件路径
	 * @param file
	 *            File, 对应URL的操作系统的文件对象。
	 * @param openMode
	 *            int, 文件的打开方式
	 * 
	 * @throws SQLException
	 *             文件找不到，或不能打开等
	 */
	public FileStorage(String url, File file, int openMode, int cacheSize)
			throws SQLException
	{
		super(url, openMode, cacheSize);
		this.file = file;
		try
		{
			this.raf = new RandomAccessFile(file, modeFor(openMode));
			this.channel = raf.getChannel();
		}
		catch (IOException x)
		{
			throw wrapIOException(x);
		}
	}

	//
	// close file
	//
	/*
	 * close to avoid resource leak
	 */
	protected void sync() throws SQLException
	{
		// raf and channel are cleared even if close throws, and file and accessLock are always
		// cleared. Later lockRegion and tryLock calls then report the file as closed.
		try
		{
			synchronized (lock)
			{
				if (raf != null)
				{
					try
					{
						raf.close();
					}
					finally
					{
						raf = null;
						channel = null;
					}
				}
			}
		}
		catch (IOException x)
		{
			throw wrapIOException(x);
		}
		finally
		{
			file = null;
			accessLock = null;
		}
	}

	//
	// open settings
	//
	/**
	 * 以新的打开方式重新打开文件。
	 */
	public void setSize(int openMode) throws SQLException
	{
		// Asking for the current mode returns without reopening.
		if (available() == openMode)
		{
			return;
		}
		acquire(0);
		try
		{
			synchronized (lock)
			{
				raf.close();
				raf = null;
				channel = null;
				this.raf = new RandomAccessFile(file, modeFor(openMode));
				this.channel = raf.getChannel();
			}
			setMode(openMode);
		}
		catch (IOException x)
		{
			throw wrapIOException(x);
		}
		finally
		{
			release();
		}
	}

	public void seek(long pos) throws SQLException
	{
		try
		{
			raf.seek(pos);
		}
		catch (IOException x)
		{
			throw wrapIOException(x);
		}
	}

	public int readBytes(byte[] b, int off, int len) throws SQLException
	{
		try
		{
			return raf.read(b, off, len);
		}
		catch (IOException x)
		{
			throw wrapIOException(x);
		}
	}

	public void writeBytes(byte[] b, int off, int len) throws SQLException
	{
		try
		{
			raf.write(b, off, len);
		}
		catch (IOException x)
		{
			throw wrapIOException(x);
		}
	}

	protected void truncateAt(long pos) throws SQLException
	{
		try
		{
			RandomAccessStore.setFileLength(raf, pos);
		}
		catch (IOException x)
		{
			throw wrapIOException(x);
		}
	}

	protected long getLength() throws SQLException
	{
		try
		{
			return raf.length();
		}
		catch (IOException x)
		{
			throw wrapIOException(x);
		}
	}

	// ////////////////////////////////////////////////
	// Lock
	// ////////////////////////////////////////////////
	public LockHandle lockRegion(Object source, long byteOffset, long length,
			boolean shared, int waitTimeMs) throws SQLException
	{
		synchronized (lock)
		{
			if (raf == null)
			{
				throw SqlErrors.createSqlException("Failed to access file "
						+ fileName + " for it has been closed.",
						393216);
			}
		}
		// raf is checked under lock, but the locking happens outside it. A concurrent close can
		// null the channel, and the resulting NullPointerException is reported as a closed file.
		try
		{
			FileLock fl = null;
			try
			{
				// An IOException while locking is reported with its cause, apart from a
				// timeout.
				fl = lockWithRetry(byteOffset, length, shared, waitTimeMs);
			}
			catch (IOException x)
			{
				// throw this new exception
				throw wrapIOException(x);
			}
			if (fl != null)
			{
				return new FileRegionLock(source, fl);
			}
			else
			{
				throw SqlErrors.createSqlException(
						"Failed to lock the data region[" + byteOffset + ","
								+ (byteOffset + length) + "] of " + fileName,
						721152);
			}
		}
		catch (NullPointerException x)
		{
			throw SqlErrors.createSqlException("Failed to access file "
					+ fileName + " for it has been closed.",
					393216);
		}
	}

	/**
	 * 
	 * @param byteOffset
	 *            position in file.
	 * @param length
	 *            long, length of file to be locked
	 * @param shared
	 *            boolean, true if it is a shared lock
	 * @return fl FileLock, null if failed to lock the region.
	 * @throws IOException
	 */
	private FileLock tryLockRegion(long byteOffset, long length, boolean shared)
			throws IOException
	{
		try
		{
			// tryLock returns null when another process holds an overlapping region. An overlap
			// held in this JVM throws instead. Both count as failure.
			return channel.tryLock(byteOffset, length, shared);
		}
		catch (OverlappingFileLockException x)
		{
			// the region is already locked within this JVM
		}
		return null;
	}

	private FileLock lockWithRetry(long byteOffset, long length, boolean shared,
			long waitTimeMs) throws IOException
	{
		FileLock fl = tryLockRegion(byteOffset, length, shared);
		if (fl != null)
		{
			return fl;
		}
		// make it sleepy
		if (waitTimeMs == 0)
		{
			waitTimeMs = 1000;
		}
		while (waitTimeMs > 0)
		{
			waitTimeMs -= 5;
			// 如果对方不突然关闭锁，这样尝试就毫无意义
			try
			{
				Thread.sleep(5); // sleep 5 msecs
			}
			catch (InterruptedException x)
			{
				// Thread.sleep has already cleared the interrupt flag when it throws, so it is set
				// again, and the wait ends as a failed lock.
				Thread.currentThread().interrupt();
				return null;
			}
			fl = tryLockRegion(byteOffset, length, shared);
			if (fl != null)
			{
				return fl;
			}
		}
		return null;
	}

	protected void releaseLock(long byteOffset, long length)
			throws SQLException
	{
		// nothing to do
	}

	public boolean tryLock(long byteOffset, long length, boolean shared)
			throws SQLException
	{
		synchronized (lock)
		{
			if (raf == null)
			{
				throw SqlErrors.createSqlException("Failed to access file "
						+ fileName + " for it has been closed.",
						393216);
			}
			try
			{
				// This is only a probe: true means the region is held elsewhere. A lock obtained
				// is released at once, so the answer can be stale.
				FileLock fl = tryLockRegion(byteOffset, length, shared);
				// if failed to lock, it indicates a lock is there.
				if (fl == null)
				{
					return true;
				}
				// if succeeded to lock, remember to release right now.
				fl.release();
			}
			catch (IOException x)
			{
				throw wrapIOException(x);
			}
		}
		return false;
	}
}
