package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A data segment given by its start position and size.
 */
public class Range extends com.valsalia.concurrent.LockHandle {
	private final long start;

	private final long length;

	private final boolean readOnly;

	private boolean open;

	public Range(Object par, long position, long size, boolean isReadOnly) {
		super(par );
		
		if (position < 0) {
			throw new IllegalArgumentException("Negative position");
		}
		if (size < 0) {
			throw new IllegalArgumentException("Negative size");
		}
		// Catches long overflow. For example, position Long.MAX_VALUE with size 1 wraps to a
		// negative sum.
		if (((position + size) < 0)) {
			throw new IllegalArgumentException("Negative position + size");
		}
		this.start = position;
		this.length = size;
		this.readOnly  = isReadOnly;
		this.open=true;
	}

	/**
	 * The start position of this range segment.
	 * 
	 * @return the start position
	 */
	public final long getOffset() {
		return this.start;
	}

	/**
	 * Returns the size of this range.
	 * 
	 * @return the size
	 */
	public final long getLength() {
		return this.length;
	}

	/**
	 * Only flips the flag, so repeated calls have no further effect.
	 */
	protected synchronized void close() throws SQLException{
		if(open){
			open=false;
		}
	}
	
	public final String toString() {
		return new StringBuffer().append(this.start).append(":").append(this.length).toString();
	}
}
