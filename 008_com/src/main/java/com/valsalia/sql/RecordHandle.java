package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.io.CloseableHandle;

/**
 * The lock a table holds on a range of its rows for an owner (WordTable and AbstractTable2 lock one
 * row this way): the first row's position and the number of rows, and whether it is only read. It
 * locks nothing outside the table's own lock records: closing it only marks it closed.
 */
public class RecordHandle extends CloseableHandle {

	private final long position;

	private final long length;

	private final boolean readOnly;

	private boolean open = true;

	public RecordHandle(Object owner, long position, long length, boolean readOnly) {
		super(owner);
		if (position < 0 || length < 0 || position + length < 0)
			throw new IllegalArgumentException("Negative position or size");
		this.position = position;
		this.length = length;
		this.readOnly = readOnly;
	}

	@Override
	public final long getPosition() {
		return position;
	}

	@Override
	public final long getLength() {
		return length;
	}

	@Override
	protected synchronized void close() throws SQLException {
		open = false;
	}

	@Override
	public final String toString() {
		return position + ":" + length;
	}
}
