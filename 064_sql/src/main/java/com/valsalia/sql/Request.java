package com.valsalia.sql;

/**
 * Rows read from a table in any order, each with its own number.
 */
public class Request extends RowBuffer {
	public int[] recordNumbers;
	/** Rows requested. */
	public int recordCount;

	public Request(int capacity, int columnCount, int recordLength) {
		super(capacity, columnCount, recordLength);
		recordNumbers = new int[capacity];
		recordCount = capacity;
	}

	public Request(int capacity, int columnCount) {
		this(capacity, columnCount, 0);
	}

	public int recordNumberAt(int i) {
		return recordNumbers[i];
	}

	public void copyFrom(RowBuffer other) {
		super.copyFrom(other);
		if (other instanceof Request) {
			System.arraycopy(((Request) other).recordNumbers, 0, recordNumbers, 0,
					Math.min(recordNumbers.length, ((Request) other).recordNumbers.length));
		}
	}
}
