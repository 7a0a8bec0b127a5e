/*
 * Wraps another RandomAccessStore and forwards locking, sync, sizing, file and block-locking calls
 * to it, so a subclass only overrides what it changes. Offsets for openBlock, tryLock and
 * unlockRange first pass through mapOffset, which returns them unchanged here. The constructor
 * sets the delegate and finalize clears it.
 */
package com.dorlafen.cache;

import java.io.File;
import java.sql.SQLException;

/**
 * Used to delegate operations to a <code>RandomAccessStore</code> instance.
 */
public abstract class DelegatingResource extends RandomAccessStore {
	protected RandomAccessStore delegate = null;

	public String toString() {
		return delegate.toString();
	}

	public DelegatingResource(RandomAccessStore cache) throws SQLException {
		this.delegate = cache;
	}

	protected void lock(long pos) throws SQLException {
		delegate.lock(pos);
	}

	protected void unlock() {
		delegate.unlock();
	}

	protected void sync() throws SQLException {
		delegate.sync();
	}

	/**
	 * Runs sync and returns ex unchanged if sync succeeds. If sync fails, its exception becomes
	 * the head and ex is chained after it with setNextException, so neither error is lost.
	 */
	protected SQLException chainException(SQLException ex) {
		try {
			sync();
		} catch (SQLException ex2) {
			ex2.setNextException(ex);
			ex = ex2;
		}
		return ex;
	}

	protected void finalize() throws SQLException {
		super.finalize();
		this.delegate = null;
	}

	public int getBufferSize() {
		return delegate.getBufferSize();
	}

	public void setBufferSize(int length) {
		delegate.setBufferSize(length);
	}

	public void setParameter(com.dorlafen.global.CharBuilder tmp, String param) throws SQLException {
		delegate.setParameter(tmp, param);
	}

	public boolean hasCapacity(int sz) throws SQLException {
		return delegate.hasCapacity(sz);
	}

	public void setLength(int sz) throws SQLException {
		delegate.setLength(sz);
	}

	protected long fileLength() throws SQLException {
		return delegate.fileLength();
	}

	protected void truncateTo(long offset) throws SQLException {
		delegate.truncateTo(offset);
	}

	public File getFile() {
		return delegate.getFile();
	}

	/**
	 * A subclass that overrides this shifts every offset that the three range methods below send
	 * to the delegate.
	 */
	protected long mapOffset(long offset) {
		return offset;
	}

	public LargeObjectHandle openBlock(Object owner, long offset, long length, 
			boolean shared, int nRetries) throws SQLException {
		return delegate.openBlock(owner, mapOffset(offset), length, shared, nRetries);
	}

	public boolean tryLock(long offset, long length, boolean shared) throws SQLException {
		return delegate.tryLock(mapOffset(offset), length, shared);
	}

	protected void unlockRange(long offset, long length) throws SQLException {
		delegate.unlockRange(mapOffset(offset), length);
	}

}
