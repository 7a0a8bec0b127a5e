/*
 * Gives a FileResource byte-level reads and writes at a current position through a StreamReader,
 * and tracks locked data regions in a RangeLockTable. seek sets the position, read and write
 * advance it, and write marks the session config as modified. sync flushes that config when it is
 * modified and is a Metadata, then drops the reader, lock table and config. After that, openBlock,
 * tryLock and unlockRange report the file as closed.
 */
package com.dorlafen.cache;

import com.dorlafen.global.ErrorFactory;
import java.io.File;
import java.sql.SQLException;

/**
 * File resource reading and writing through a <code>StreamReader</code>,
 * with locking of data regions.
 */
public class LockedFileResource extends FileResource {

	// Current io position
	private long position = 0;
	private SessionConfig channel;
	private StreamReader reader = null;

	// Contains ranges locked
	private RangeLockTable rangeLocks = null;

	public LockedFileResource(String id, SessionConfig node,
			StreamReader dataReader, int nDataBlockLength, int mode)
			throws SQLException {
		super(id, nDataBlockLength, mode);
		this.channel = node;
		this.reader = dataReader;
		this.rangeLocks = new RangeLockTable();
	}

	public File getFile() {
		return reader == null ? null : reader.getFile();
	}

	protected void sync() throws SQLException {
		try {
			synchronized (lock) {
				// channel is declared as SessionConfig, so this instanceof test only checks that
				// it is non-null.
				if (channel instanceof SessionConfig && channel.isModified()) {
					if (channel instanceof Metadata)
						((Metadata) channel).flush();
				}
			}
		} finally {
			// Runs even if the flush throws, so the resource ends up closed either way.
			cacheFile = null;
			rangeLocks = null;
			reader = null;
			channel = null;
		}
	}

	public void setLength(int sz) throws SQLException {
		if (getBufferSize() != sz) {
			// Skipped when the size already matches; otherwise the resize happens while holding
			// the lock taken at position 0.
			lock(0);
			setBufferSize(sz);
			unlock();
		}
	}

	public void seek(long offset) throws SQLException {
		position = offset;
	}

	public int read(byte[] buffer, int offset, int len) throws SQLException {
		int bytesRead = reader.readAt(position, buffer, offset, len);
		// A zero or negative count from readAt leaves the position where it was.
		if (bytesRead > 0) {
			position += bytesRead;
		}
		return bytesRead;
	}

	public void write(byte[] buffer, int offset, int len) throws SQLException {
		reader.writeAt(position, buffer, offset, len);
		position += len;
		if (channel instanceof SessionConfig)
			channel.setModified(true);
	}

	protected void truncateTo(long pos) throws SQLException {
		reader.seekTo(pos);
	}

	protected long fileLength() throws SQLException {
		return reader.getLength();
	}

	public LargeObjectHandle openBlock(Object owner, long offset, long length,
			boolean readOnly, int nRetries) throws SQLException {
		synchronized (lock) {
			if (reader == null) {
				throw ErrorFactory.create("Failed to access file " + fileName
						+ " for it has been closed.",
						393216);
			}
		}
		try {
			// Locking uses only the offset and retries up to nRetries outside the synchronized
			// block; length appears only in the error message.
			if (!rangeLocks.tryLock(offset, nRetries)) {
				throw ErrorFactory.create("Failed to lock the data region["
						+ offset + "," + (offset + length) + "] of "
						+ fileName, 721152);
			} else
				return new LockedRegion(owner, this, offset, length, readOnly);
		} catch (NullPointerException ex) { // reader have been closed!
			throw ErrorFactory.create("Failed to access file " + fileName
					+ " for it has been closed.",
					393216);
		}
	}

	protected void unlockRange(long offset, long length) throws SQLException {
		synchronized (lock) {
			if (reader == null) {
				throw ErrorFactory.create("Failed to access file " + fileName
						+ " for it has been closed.",
						393216);
			} else
				rangeLocks.unlock(offset);
		}
	}

	public boolean tryLock(long offset, long length, boolean readOnly)
			throws SQLException {
		synchronized (lock) {
			if (reader == null) {
				throw ErrorFactory.create("Failed to access file " + fileName
						+ " for it has been closed.",
						393216);
			} else
				return rangeLocks.isLocked(offset);
		}
	}

}
