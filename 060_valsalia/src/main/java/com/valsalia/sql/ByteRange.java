/*
 * Describes a lockable span of bytes as a start position and a size, tied to a lock holder and
 * marked pending until released.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.LockHandle;

import java.sql.SQLException;

public class ByteRange extends LockHandle {
	private final long position;
	private final long size;
	private final boolean readOnly;
	private boolean pending;

	public ByteRange(Object lockHolder, long position, long size, boolean readOnly) {
		super(lockHolder);
		if (position < 0L) {
			throw new IllegalArgumentException("Negative position");
		}
		if (size < 0L) {
			throw new IllegalArgumentException("Negative size");
		}
		// Catches long overflow: position Long.MAX_VALUE with size 1 wraps to a negative sum and
		// is rejected.
		if (position + size < 0L) {
			throw new IllegalArgumentException("Negative position + size");
		}
		this.position = position;
		this.size = size;
		this.readOnly = readOnly;
		pending = true;
	}

	public final long getPosition() {
		return position;
	}

	public final long getSize() {
		return size;
	}

	/**
	 * Only clears the pending flag, so a second call changes nothing.
	 */
	protected synchronized void release() throws SQLException {
		if (pending) {
			pending = false;
		}
	}

	/**
	 * Formats as position, a colon, then size, so position 10 with size 4 gives "10:4".
	 */
	public final String toString() {
		return new StringBuffer().append(position).append(":").append(size).toString();
	}
}
