package com.valsalia.sql;

import com.valsalia.data.Resource;

import java.sql.SQLException;

public class FileRegion extends Resource
{

	private final long	position;
	private final long	length;
	private final boolean append;

	/** Indicates whether this region is still active. */
	private boolean active;


	/**
	 * @param resource  Parent resource.
	 * @param position  File position.
	 * @param size      File size.
	 */
	public FileRegion(Object resource, long position, long size,boolean autoUpdate) {
		super(resource);

		if (position < 0L) {
			throw new IllegalArgumentException("Negative position");
		}

		if (size < 0L) {
			throw new IllegalArgumentException("Negative size");
		}

		// Catches long overflow: a position of Long.MAX_VALUE plus a size of 1 wraps negative.
		if (position + size < 0L) {
			throw new IllegalArgumentException("Negative position + size");
		}

		this.position = position;
		this.length = size;
		this.append = autoUpdate;
		active = true;
	}


	/**
	 * The position of this file region.
	 *
	 * @return  Position
	 */
	public final long getPosition() {
		return position;
	}

	/**
	 * The size of this file region.
	 *
	 * @return  Size
	 */
	public final long getLength() {
		return length;
	}

	/**
	 * Deactivates this file region.
	 *
	 * @throws  SQLException
	 *          If something goes wrong
	 */
	protected synchronized void deactivate() throws SQLException {
		// Repeat calls return early, so a second deactivation has no further effect.
		if (!active) {
			return;
		}
		active = false;
	}

	/**
	 * Formats as position:length, e.g. "100:20".
	 */
	public final String toString() {
		return (new StringBuffer())
		.append(position)
		.append(":")
		.append(length)
		.toString();
	}


}
