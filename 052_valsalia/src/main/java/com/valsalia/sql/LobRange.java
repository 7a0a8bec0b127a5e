package com.valsalia.sql;

import com.valsalia.storage.Handle;

import java.sql.SQLException;

public class LobRange extends Handle {

	/**
	 * Position of the first byte
	 */
	private final long position;

	/**
	 * Number of bytes in the range
	 */
	private final long size;

	/**
	 * When <code>true</code> the handle is open
	 */
	private boolean open;

	private final boolean readOnly;

	/**
	 * Creates a new LOB range.
	 * 
	 * @param owner
	 *            the owner of this handle
	 * @param position
	 *            position of the first byte in the range
	 * @param size
	 *            number of bytes in the range
	 */
	public LobRange(Object owner, long position, long size, boolean readOnly) {
		super(owner);
		if (position < 0) {
			throw new IllegalArgumentException("Negative position");
		} else if (size < 0) {
			throw new IllegalArgumentException("Negative size");
		} else if (position + size < 0) {
			throw new IllegalArgumentException("Negative position + size");
		}
		this.position = position;
		this.size = size;
		this.readOnly = readOnly;
		this.open = true;
	}

	/**
	 * Retrieves the position.
	 * 
	 * @return position of the first byte in the range, never negative
	 */
	public final long getPosition() {
		return position;
	}

	/**
	 * Retrieves the size.
	 * 
	 * @return number of bytes in the range, never negative
	 */
	public final long getSize() {
		return size;
	}

	/**
	 * Closes the handle.
	 */
	protected synchronized void doClose() throws SQLException {
		if (open) {
			open = false;
		}
	}

	/**
	 * Formats as position:size, for example 10:4.
	 */
	public final String toString() {
		return new StringBuffer().append(position).append(":").append(size)
				.toString();
	}

}
