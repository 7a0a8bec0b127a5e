/*
 * Declares the operations on an open large-object column handle: changing mode and range,
 * flushing, closing, invalidating, state checks and the owner.
 */
package com.valsalia.storage;

import com.valsalia.global.ColumnDescriptor;

import java.sql.SQLException;

public interface LargeObjectHandle extends ColumnDescriptor{
	public void setMode(int mode) throws SQLException;
	public void setRange(int offset, int len) throws SQLException;

	public boolean isOpen();
	public void flush() throws SQLException;
	public void closeHandle() throws SQLException;
	public void invalidate();
	public boolean isClosed();
	public Object getOwner();
}
