package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A region of a file locked for its owner; release unlocks it in the file.
 */
class RegionLock extends DataLock {
	final Object owner;
	private final ConcurrentFile file;
	final long position;
	final long size;
	final boolean shared;

	RegionLock(Object owner, ConcurrentFile file, long position, long size, boolean shared) {
		this.owner = owner;
		this.file = file;
		this.position = position;
		this.size = size;
		this.shared = shared;
	}

	@Override
	public Object getOwner() {
		return owner;
	}

	@Override
	public void release() throws SQLException {
		file.unlockRegion(position, size);
	}
}
