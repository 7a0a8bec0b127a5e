/*
 * A LockHandle over a range of a source object, given by a start position and a length that are
 * checked when constructed. It carries a flag that starts true and is cleared the first time
 * markUsed runs. Later calls to markUsed leave the flag false.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class ContentRange extends com.dorlafen.concurrent.LockHandle {

	private final long position, length;
	private final boolean readOnly;

	private boolean fresh;

	public ContentRange(final Object source, final long position, final long size, final boolean readOnly) {
		super(source);
		if (position < 0L)
			throw new IllegalArgumentException("Negative position");
		if (size < 0L)
			throw new IllegalArgumentException("Negative size");
		// Catches overflow of the end: position Long.MAX_VALUE with size 1 wraps to a negative sum
		// and is rejected.
		if (position + size < 0L)
			throw new IllegalArgumentException("Negative position + size");
		this.position = position;
		this.length = size;
		this.readOnly = readOnly;
		this.fresh = true;
	}

	public final long getPosition() {
		return this.position;
	}

	public final long getLength() {
		return this.length;
	}

	protected synchronized void markUsed() throws SQLException {
		if (this.fresh) {
			this.fresh = false;
		}
	}

	/**
	 * Formats as position:length, for example 10:5.
	 */
	public final String toString() {
		return new StringBuffer().append(this.position).append(":").append(this.length).toString();
	}
}
