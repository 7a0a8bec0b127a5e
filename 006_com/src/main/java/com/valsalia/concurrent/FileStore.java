package com.valsalia.concurrent;

import com.dorlafen.global.ErrorFactory;

import java.sql.SQLException;

/**
 * A store over a remote file's fetched bytes (FtpFile.createHandle): reads and writes at a
 * position, the file marked written by a write and its bytes sent back to the server when the
 * store closes. Region locks as FileBackedStore keeps them, by a region's start.
 */
class FileStore extends StoreBase {
	private final RemoteFile parent;
	private FileHandle content;
	private RangeLocks rangeLocks = new RangeLocks();
	private long position;

	FileStore(String path, RemoteFile parent, FileHandle content, int mode, int lockTimeout) {
		super(path, mode, lockTimeout);
		this.parent = parent;
		this.content = content;
	}

	private FileHandle content() throws SQLException {
		if (content == null)
			throw ErrorFactory.create("Failed to access file " + fileName + " for it has been closed.", 393216);
		return content;
	}

	public void seek(long pos) {
		position = pos;
	}

	public int read(byte[] destBuf, int offset, int len) throws SQLException {
		int n = content().read(position, destBuf, offset, len);
		if (n > 0)
			position += n;
		return n;
	}

	public void write(byte[] sourceBuf, int offset, int len) throws SQLException {
		content().write(position, sourceBuf, offset, len);
		position += len;
		if (parent != null)
			parent.markWritten(true);
	}

	public void setAccessMode(int mode) {
		notifyModeChange(mode);
	}

	protected void truncate(long len) throws SQLException {
		content().setLength(len);
		if (parent != null)
			parent.markWritten(true);
	}

	protected long fileLength() throws SQLException {
		return content().length();
	}

	/** Sends written bytes back to the server. */
	protected void closeFile() throws SQLException {
		try {
			if (parent != null && parent.needsWrite())
				parent.writeContent();
		} finally {
			content = null;
			rangeLocks = null;
		}
	}

	public RegionHandle lockRegion(Object marker, long start, long length, boolean shared, int timeout)
			throws SQLException {
		content();
		if (!rangeLocks.tryLock(start, timeout))
			throw ErrorFactory.create("Failed to lock the data region[" + start + "," + (start + length) + "] of " + fileName, 721152);
		return new RegionLock(marker, this, start, length, shared);
	}

	protected void releaseRegion(long start, long length) throws SQLException {
		content();
		rangeLocks.unlock(start);
	}

	public boolean isRegionLocked(long start, long length, boolean shared) throws SQLException {
		content();
		return rangeLocks.isLocked(start);
	}
}
