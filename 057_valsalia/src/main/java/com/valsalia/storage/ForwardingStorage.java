package com.valsalia.storage;

import java.sql.SQLException;

/**
 * A storage layered on another: each operation goes on to the target, and a layer overrides what
 * it changes.
 */
abstract class ForwardingStorage extends AbstractStorage
{
	protected AbstractStorage target;

	protected ForwardingStorage(AbstractStorage target)
	{
		this.target = target;
	}

	public void seek(long pos) throws SQLException
	{
		target.seek(pos);
	}

	public int read(byte[] buf, int offset, int length) throws SQLException
	{
		return target.read(buf, offset, length);
	}

	public void write(byte[] buf, int offset, int length) throws SQLException
	{
		target.write(buf, offset, length);
	}

	protected void lock() throws SQLException
	{
		target.lock();
	}

	protected void unlock()
	{
		target.unlock();
	}

	public void setLength(int mode) throws SQLException
	{
		target.setLength(mode);
	}

	public boolean lockMode(int modeCode) throws SQLException
	{
		return target.lockMode(modeCode);
	}

	protected void closeStream() throws SQLException
	{
		target.closeStream();
	}

	protected void truncateImpl(long newLength) throws SQLException
	{
		target.truncateImpl(newLength);
	}

	protected long sizeImpl() throws SQLException
	{
		return target.sizeImpl();
	}

	public LockHandle acquireLock(Object owner, long start, long length, boolean exclusive, int lockSeconds) throws SQLException
	{
		return target.acquireLock(owner, start, length, exclusive, lockSeconds);
	}

	public boolean tryLock(long start, long length, boolean exclusive) throws SQLException
	{
		return target.tryLock(start, length, exclusive);
	}

	protected void unlockRange(long start, long length) throws SQLException
	{
		target.unlockRange(start, length);
	}
}
