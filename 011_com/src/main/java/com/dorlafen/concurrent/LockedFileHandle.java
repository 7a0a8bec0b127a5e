/*
 * Storage handle that reads and writes through a StreamSource at its own cursor and tracks region
 * locks in a RegionLockTable. seek only moves the cursor; read and write advance it by the bytes
 * moved, and write also marks the source dirty. closeResources sets reader, lock table, cache and
 * source to null. From then on the region-lock methods see a null reader under this.lock and
 * report the file as closed with code 393216.
 */
package com.dorlafen.concurrent;

import java.io.File;
import java.sql.SQLException;

public class LockedFileHandle extends BaseStorage {
	private StorageSource source;
	private StreamSource reader = null;
	private long position = 0L;
	private RegionLockTable lockTable = null;

	public LockedFileHandle(String name, StorageSource source,
			StreamSource reader, int mode, int timeout) throws SQLException {
		super(name, mode, timeout);
		this.source = source;
		this.reader = reader;
		this.lockTable = new RegionLockTable();
	}

	public File getFile() {
		return this.reader == null ? null : this.reader.getFile();
	}

	/**
	 * Deletes the backing data only when the source reports itself temporary and is a TempSource.
	 * The finally block clears the fields even if deleting throws, and the null reader is what
	 * later marks the handle as closed.
	 */
	protected void closeResources() throws SQLException {
		try {
			synchronized (this.lock) {
				// instanceof is false for null, so a second close skips deletion.
				if ((this.source instanceof StorageSource)) {
					StorageSource pos = this.source;
					if ((pos.isTemporary()) && ((this.source instanceof TempSource))) {
						((TempSource) this.source).deleteTemp();
					}
				}
			}
		} finally {
			this.cache = null;
			this.lockTable = null;
			this.reader = null;
			this.source = null;
		}
	}

	/**
	 * Returns at once when the mode is already otherMode. Otherwise it rewinds to offset 0, then
	 * switches the mode, then resets state.
	 */
	public void changeMode(int otherMode) throws SQLException {
		if (getMode() == otherMode)
			return;
		seekTo(0L);
		setMode(otherMode);
		resetState();
	}

	public void seek(long cursor) throws SQLException {
		this.position = cursor;
	}

	/**
	 * readAt may return fewer bytes than asked, or 0, or a negative value. The cursor moves only
	 * on a positive count: at position 100, a 40-byte read leaves it at 140.
	 */
	public int read(byte[] buf, int start, int len) throws SQLException {
		len = this.reader.readAt(this.position, buf, start, len);
		if (len > 0) {
			this.position += len;
		}
		return len;
	}

	/**
	 * The cursor advances by the full len, as if all bytes were written.
	 */
	public void write(byte[] buf, int start, int len) throws SQLException {
		this.reader.writeAt(this.position, buf, start, len);
		this.position += len;
		if ((this.source instanceof StorageSource))
			this.source.setDirty(true);
	}

	protected void skipTo(long newposition) throws SQLException {
		this.reader.skipTo(newposition);
	}

	protected long getLength() throws SQLException {
		return this.reader.getLength();
	}

	/**
	 * The closed check and the lock call are not made under one hold of this.lock. If the handle
	 * closes in between, lockTable is null, and the NullPointerException catch reports the same
	 * closed error. The table is keyed by offset alone; length and shared only reach the
	 * RegionLock and the message. A false result from lock gives code 721152.
	 */
	public RegionLockHandle lockRegion(Object owner, long offset, long length,
			boolean shared, int waitTime) throws SQLException {
		synchronized (this.lock) {
			if (this.reader == null)
				throw com.dorlafen.global.ErrorUtil.create(
						"Failed to access file " + this.name + 
						" for it has been closed.", 393216);
		}
		try {
			if (!this.lockTable.lock(offset, waitTime))
				throw com.dorlafen.global.ErrorUtil.create(
						"Failed to lock the data region[" + offset + "," + (offset + length) + "] of " + this.name,
						721152);
			return new RegionLock(owner, this, offset, length, shared);
		} catch (NullPointerException e) {
			throw com.dorlafen.global.ErrorUtil.create(
					"Failed to access file " + this.name + 
					" for it has been closed.", 393216);
		}
	}

	protected void unlockRegion(long offset, long len) throws SQLException {
		synchronized (this.lock) {
			if (this.reader == null)
				throw com.dorlafen.global.ErrorUtil.create(
						"Failed to access file " + this.name + " for it has been closed.",
						393216);
			// Releases the table entry by offset alone.
			this.lockTable.unlock(offset);
		}
	}

	public boolean isRegionLocked(long offset, long len, boolean shared)
			throws SQLException {
		synchronized (this.lock) {
			if (this.reader == null)
				throw com.dorlafen.global.ErrorUtil.create(
						"Failed to access file " + this.name + 
						" for it has been closed.", 393216);
			// The answer depends only on offset, not on len or shared.
			return this.lockTable.isLocked(offset);
		}
	}
}
