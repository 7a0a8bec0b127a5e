/*
 * Forwards the FileAccess operations to a wrapped FileAccess, so subclasses override only what
 * they change. Offsets passed to lockRange, testLock and isRangeFree go through mapOffset first.
 * Lengths, length() and setLength pass through unchanged.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

public abstract class FileDelegate extends FileAccess {
	
	protected FileAccess delegate = null;
	
	public FileDelegate(FileAccess delegate) throws SQLException {
		this.delegate = delegate;
	}
	

	protected void beginOperation() throws SQLException {
		delegate.beginOperation();
	}

	protected void endOperation() {
		delegate.endOperation();
	}
	
	/**
	 * Closes this store and returns the error to throw. If close itself fails, the close failure
	 * is returned with the original error chained after it.
	 */
	protected SQLException closeWithError(SQLException error) {
		try {
			close();
		} catch (SQLException e) {
		    e.setNextException(error);
		    error = e;
		}
		return error;
	}

	/**
	 * Drops the delegate reference after the superclass finalizer has run.
	 */
	protected void finalize() throws SQLException {
		super.finalize();
		delegate = null;
	}
	
	protected void close() throws SQLException {
		try {
			delegate.close();
		} catch (SQLException e) {
		    throw e;
		}
	}
	
	public boolean hasFlag( int flag)  throws SQLException{
		return delegate.hasFlag(flag);
	}

	public void setMode(int modeNo) throws SQLException{
		delegate.setMode(modeNo);
	}
	
	protected long length() throws SQLException{
		return delegate.length();
	}
	
	protected void setLength(long l) throws SQLException{
		delegate.setLength(l);
	}

	// Offset translation hook for subclasses; passes offsets through unchanged by default.
	protected long mapOffset( long offset ) {
		return offset;
	}
	
	public com.valsalia.concurrent.FileRegionLock lockRange(
			Object keeper, long offset, long length,
			boolean shared, int timeout )
	throws SQLException {
		return delegate.lockRange( keeper, mapOffset( offset), length, shared, timeout );
	}
	
	public boolean testLock( long offset, long length, boolean shared)
	throws SQLException {
		return delegate.testLock( mapOffset(offset), length, shared);
	}
		
	protected boolean isRangeFree(long offset, long length) throws SQLException {
		return delegate.isRangeFree( mapOffset(offset), length);
	}
}
