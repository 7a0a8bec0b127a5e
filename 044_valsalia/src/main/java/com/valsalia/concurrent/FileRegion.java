/*
 * Records one locked byte range of a FileAccessBase, with its owner, and unlocks it at most once.
 * unlock is synchronized and clears valid and the accessor reference only after unlockRange
 * returns. Repeated releases therefore do nothing, while an exception from unlockRange leaves the
 * region valid for a retry.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Object representing a file region lock. You should
 * call {@link #release} () to free this region when
 * you are done with your access to the region
 */
public class FileRegion {
	private Object owner;
	private FileAccessBase lockFile;
	private final long position,size;
	private final boolean shared;
	private boolean valid;

	public Object getOwner() {
		return owner;
	}

	/**
	 * The position + length check catches long overflow, e.g. position Long.MAX_VALUE with length
	 * 1; the constructor takes no lock itself.
	 */
	protected FileRegion(Object o, FileAccessBase aaccessor, long position,
			long length, boolean shared) {
		if (position < 0)
			throw new IllegalArgumentException("Negative position");
		if (length < 0)
			throw new IllegalArgumentException("Negative size");
		if (position + length < 0)
			throw new IllegalArgumentException("Negative position + size");
		owner = o;
		this.lockFile = aaccessor;
		this.position = position;
		this.size = length;
		this.shared = shared;
		valid = true;
	}

	public final long getPosition() {
		return position;
	}

	public final long getSize() {
		return size;
	}

	private synchronized void unlock() throws SQLException {
		if (valid) {
			lockFile.unlockRange(position, getSize());
			valid = false;
			lockFile = null;
		}
	}

	/**
	 * A null region is ignored, so callers can release without checking whether a lock was
	 * obtained.
	 */
	public final static void release(FileRegion region) throws SQLException {
		if (region != null)
			region.unlock();
	}
	/**
	 * Formats as position:size, e.g. 100:16.
	 */
	public final String toString(){
		return new StringBuffer().append(position).append(":").append(size).toString();
	}
}
