package com.valsalia.sql;

/**
 * Consecutive rows read from a table: recordNumber is the number of the current row (0 before the
 * first, past the count after the last).
 */
public class RangeHolder extends RowBuffer {
	public int recordNumber;

	public RangeHolder(int capacity, int columnCount, int recordLength) {
		super(capacity, columnCount, recordLength);
	}

	public RangeHolder(int capacity, int columnCount) {
		super(capacity, columnCount);
	}

	public int recordNumberAt(int i) {
		return recordNumber - cursor + i;
	}

	public void copyFrom(RowBuffer other) {
		super.copyFrom(other);
		if (other instanceof RangeHolder) {
			recordNumber = ((RangeHolder) other).recordNumber;
		}
	}
}
