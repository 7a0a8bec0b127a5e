package com.valsalia.sql;

import com.valsalia.concurrent.Lockable;

import java.sql.SQLException;

public class ByteRange extends Lockable {

	/**
	 * the start byte number in its content
	 */
	private final long start;

	/**
	 * the size of the byte range
	 */
	private final long length;

	/**
	 * whether the range is read-only
	 */
	private final boolean readOnly;

	/**
	 * the status of this range
	 */
	private boolean open;

	/**
	 * Create a new ByteRange object
	 * 
	 * @param owner
	 *            the object who owns the ByteRange object
	 * @param start
	 *            the starting offset of the range
	 * @param length
	 *            the size of the range
	 * @param readOnly
	 *            whether the range is read-only
	 */
	public ByteRange(Object owner, long start, long length, boolean readOnly) {
		super(owner);
		if (start < 0) {
			throw new IllegalArgumentException("Negative position");
		}
		if (length < 0) {
			throw new IllegalArgumentException("Negative size");
		}
		// Catches long overflow: start Long.MAX_VALUE with length 1 wraps to a negative sum.
		if (start + length < 0) {
			throw new IllegalArgumentException("Negative position + size");
		}
		this.start = start;
		this.length = length;
		this.readOnly = readOnly;
		open = true;
	}

	@Override
	public final long getStart() {
		return start;
	}

	@Override
	public final long getLength() {
		return length;
	}

	@Override
	protected synchronized void close() throws SQLException {
		// Closing only clears the flag, so a second close does nothing.
		if (open) {
			open = false;
		}
	}

	@Override
	public final String toString() {
		// Formats as start:length, for example 10:5.
		return start + ":" + length;
	}
}
