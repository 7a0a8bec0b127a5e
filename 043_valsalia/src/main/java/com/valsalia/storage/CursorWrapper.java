/*
 * Base class for storages that forward every operation to a wrapped delegate. Subclasses override
 * what they handle themselves. Region lock calls pass their start offset, but not their length,
 * through adjustOffset, which returns it unchanged here, so a subclass can shift where regions
 * fall on the delegate.
 */
package com.valsalia.storage;

import java.sql.SQLException;

public abstract class CursorWrapper extends Storage {

	public String toString() {
		return delegate.toString();
	}

	/**
	 * Each forwarding method dereferences delegate, so it must be non-null until finalize clears
	 * it.
	 */
	public CursorWrapper(Storage delegates) throws SQLException {
		delegate = null;
		delegate = delegates;
	}

	protected void lockForWrite() throws SQLException {
		delegate.lockForWrite();
	}

	protected void unlockWrite() {
		delegate.unlockWrite();
	}

	// Closes this wrapper and chains the given error behind any close failure.
	protected SQLException mergeError(SQLException sqlexception) {
		try {
			close();
		} catch (SQLException sqlexception1) {
			sqlexception1.setNextException(sqlexception);
			sqlexception = sqlexception1;
		}
		// Returns the close failure with the given error chained behind it, or the given error
		// unchanged if close succeeds.
		return sqlexception;
	}

	protected void finalize() throws SQLException {
		super.finalize();
		delegate = null;
	}

	protected void close() throws SQLException {
		try {
			delegate.close();
		} catch (SQLException sqlexception) {
			throw mergeError(sqlexception);
		}
	}

	public boolean tryReserve(int i) throws SQLException {
		return delegate.tryReserve(i);
	}

	public void setMode(int permission) throws SQLException {
		delegate.setMode(permission);
	}

	protected long getSize() throws SQLException {
		return delegate.getSize();
	}

	protected void truncate(long l) throws SQLException {
		delegate.truncate(l);
	}

	protected long adjustOffset(long l) {
		return l;
	}

	public RegionLock lockRegion(Object obj, long l, long l1, boolean flag, int i)
			throws SQLException {
		return delegate.lockRegion(obj, adjustOffset(l), l1, flag, i);
	}

	public boolean isRegionLocked(long l, long l1, boolean flag)
			throws SQLException {
		return delegate.isRegionLocked(adjustOffset(l), l1, flag);
	}

	protected void unlockRegion(long l, long l1) throws SQLException {
		delegate.unlockRegion(adjustOffset(l), l1);
	}

	protected Storage delegate;
}
