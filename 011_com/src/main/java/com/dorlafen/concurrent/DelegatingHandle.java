/*
 * Wraps another ChunkReader held in delegate and passes mode, seek, length, file and region-lock
 * calls on to it. The three region-lock methods first map the offset through translateOffset,
 * which returns it unchanged here. closeAndChain closes resources while keeping the first error.
 */
package com.dorlafen.concurrent;

import java.io.File;
import java.sql.SQLException;

public abstract class DelegatingHandle extends ChunkReader {
	protected ChunkReader delegate = null;

	public String toString() {
		return this.delegate.toString();
	}

	public DelegatingHandle(ChunkReader handle) throws SQLException {
		this.delegate = handle;
	}

	protected void seekTo(long offset) throws SQLException {
		this.delegate.seekTo(offset);
	}

	protected void resetState() {
		this.delegate.resetState();
	}

	/**
	 * Returns s as is when closeResources succeeds; if closing fails too, returns the close error
	 * with s chained as its next exception, so one throw carries both.
	 */
	protected SQLException closeAndChain(SQLException s) {
		Object result = s;
		try {
			closeResources();
		} catch (SQLException s2) {
			s2.setNextException(s);
			result = s2;
		}
		return ((SQLException) result);
	}

	/**
	 * Clears delegate after the superclass finalize; any forwarded call made afterwards
	 * dereferences null.
	 */
	protected void finalize() throws SQLException {
		super.finalize();
		this.delegate = null;
	}

	protected void closeResources() throws SQLException {
		this.delegate.closeResources();
	}

	public int getMode() {
		return this.delegate.getMode();
	}

	public void setMode(int mode) throws SQLException {
		this.delegate.setMode(mode);
	}

	public boolean isLocked(int otherMode) throws SQLException {
		return this.delegate.isLocked(otherMode);
	}

	public void changeMode(int otherMode) throws SQLException {
		this.delegate.changeMode(otherMode);
	}

	protected long getLength() throws SQLException {
		return this.delegate.getLength();
	}

	protected void skipTo(long count) throws SQLException {
		this.delegate.skipTo(count);
	}

	public File getFile() {
		return this.delegate.getFile();
	}

	/**
	 * Only the offset is mapped; lockRegion, isRegionLocked and unlockRegion pass length
	 * unchanged. With this identity version, offset 4096 reaches the delegate as 4096.
	 */
	protected long translateOffset(long offset) {
		return offset;
	}

	public RegionLockHandle lockRegion(Object owner, long offset, long length,
			boolean shared, int mode) throws SQLException {
		return this.delegate.lockRegion(owner, translateOffset(offset), length,
				shared, mode);
	}

	public boolean isRegionLocked(long offset, long length, boolean shared)
			throws SQLException {
		return this.delegate.isRegionLocked(translateOffset(offset), length,
				shared);
	}

	protected void unlockRegion(long offset, long length) throws SQLException {
		this.delegate.unlockRegion(translateOffset(offset), length);
	}
}
