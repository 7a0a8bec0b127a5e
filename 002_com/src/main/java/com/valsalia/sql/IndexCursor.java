/*
 * Cursor whose rows are the set bits of a row bit set, bit 0 excluded. position holds the current
 * bit and rowOffset how many rows have been passed; move drives both through step, and beforeFirst
 * and afterLast reset them to either end. Edits replace a read-only set with a new RowBitSet built
 * from it and set its cardinality to -1 before changing bits. combine builds a new writable cursor
 * over RowBitSet.combine of two sources.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.IntArrays;
import com.valsalia.collect.IntCollection;
import com.valsalia.collect.RowBitSet;

public class IndexCursor extends ResultCursor {
	protected transient RowBitSet source;

	private int rowOffset = 0;

	public IndexCursor(RowBitSet source, boolean readOnly) {
		super(readOnly, 0);
		this.source = source;
		position = 0;
	}

	public int getSize() {
		return source.size();
	}

	public void insertRow(byte[] value) {
		truncateAt(ByteCodec.toInt(value));
	}

	public synchronized void truncateAt(int index) {
		// copy the shared row set before changing it
		if (readOnly) {
			source = new RowBitSet(source);
			readOnly = false;
		}
		source.setCardinality(-1);
		source.set(index);
	}

	public synchronized void deleteAt(int index) {
		if (readOnly) {
			source = new RowBitSet(source);
			readOnly = false;
		}
		source.setCardinality(-1);
		source.clear(index);
	}

	public synchronized void setBytesAt(int index, byte[] value) {
		if (readOnly) {
			source = new RowBitSet(source);
			readOnly = false;
		}
		source.setCardinality(-1);
		source.clear(index);
		// Moves a row by clearing the old bit and setting the decoded one, so when both are the
		// same index the bit stays set.
		source.set(ByteCodec.toInt(value));
	}

	public int rowCount() {
		return source.cardinality();
	}

	public void beforeFirst() throws SQLException {
		position = 0;
		rowOffset = 0;
	}

	public void afterLast() {
		position = source.length();
		rowOffset = source.cardinality();
	}

	public int getRow() throws SQLException {
		return rowOffset;
	}

	public boolean move(int rows) throws SQLException {
		// A zero move only reports whether position lies strictly between 0 and length; otherwise
		// it snaps to the nearer end and returns false.
		if (rows == 0) {
			if (position > 0 && position < source.length()) {
				return true;
			} else {
				if (position <= 0)
					beforeFirst();
				else
					afterLast();
				return false;
			}
		}
		int k, direction = 1;
		if (rows < 0) {
			direction = -1;
			rows = -rows;
		}
		for (k = 0; k < rows; k++) {
			if (step(direction) == false)
				return false;
		}
		return true;
	}

	/**
	 * The scan stops at 0 or at length, so bit 0 is never returned as a row. Running off the end
	 * forward stores the count of set bits passed as the cardinality, which afterLast then reads.
	 */
	private boolean step(int direction) throws SQLException {
		int[] filter = source.words();
		int size = source.length();
		while (true) {
			position += direction;
			if (position <= 0 || position >= size)
				break;// out of range
			if (IntArrays.bitAt(filter, position) == 1) {
				rowOffset += direction;
				return true;
			}
		}
		// Trace: with set bits 3 and 5 and length 6, a forward step from 5 stops at 6 with
		// rowOffset 3, stores cardinality 2, and afterLast puts rowOffset back to 2.
		rowOffset += direction;
		if (position <= 0)
			beforeFirst();
		else {
			source.setCardinality(rowOffset - direction);
			afterLast();
		}
		return false;
	}

	public byte[] getCurrentBytes() {
		return ByteCodec.toBytes(position);
	}

	public int getCurrentInt() {
		return position;
	}

	protected int getIntAt(int row) throws SQLException {
		// Moves by the difference from rowOffset, then returns the bit reached; e.g. at row 2,
		// getIntAt(5) takes three forward steps.
		move(row - rowOffset);
		return getCurrentInt();
	}

	protected static final ResultCursor combine(IndexCursor c1, IndexCursor c2) {
		return new IndexCursor(RowBitSet.combine(c1.source, c2.source), false);
	}

	protected static final ResultCursor combine(IndexCursor c1, IntCollection c2) {
		return new IndexCursor(RowBitSet.combine(c1.source, c2), false);
	}
}
