package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A file that hands every operation to the file it wraps, for subclasses that add a buffer or a
 * cache in between.
 */
public abstract class FileWrapper extends ConcurrentFile {
	protected final ConcurrentFile baseFile;

	protected FileWrapper(ConcurrentFile baseFile) {
		this.baseFile = baseFile;
	}

	public int getMode() {
		return baseFile.getMode();
	}

	public void setMode(int mode) {
		baseFile.setMode(mode);
	}

	protected void acquireSemaphore() throws SQLException {
		baseFile.acquireSemaphore();
	}

	protected void releaseSemaphore() {
		baseFile.releaseSemaphore();
	}

	public boolean changeModeIfAllowed(int mode) throws SQLException {
		return baseFile.changeModeIfAllowed(mode);
	}

	public void reopenWithMode(int mode) throws SQLException {
		baseFile.reopenWithMode(mode);
	}

	protected void closeResources() throws SQLException {
		baseFile.closeResources();
	}

	public void seekTo(long position) throws SQLException {
		baseFile.seekTo(position);
	}

	public int readBytes(byte[] arrayBuffer, int offset, int readSize) throws SQLException {
		return baseFile.readBytes(arrayBuffer, offset, readSize);
	}

	public void writeBytes(byte[] arrayBuffer, int offset, int writeSize) throws SQLException {
		baseFile.writeBytes(arrayBuffer, offset, writeSize);
	}

	protected void setLength(long newLength) throws SQLException {
		baseFile.setLength(newLength);
	}

	protected long getLength() throws SQLException {
		return baseFile.getLength();
	}

	public DataLock lockRegion(Object lockOwner, long position, long size, boolean shared, int waitTime)
			throws SQLException {
		return baseFile.lockRegion(lockOwner, position, size, shared, waitTime);
	}

	protected void unlockRegion(long position, long size) throws SQLException {
		baseFile.unlockRegion(position, size);
	}

	public boolean isRegionLocked(long position, long size, boolean shared) throws SQLException {
		return baseFile.isRegionLocked(position, size, shared);
	}
}
