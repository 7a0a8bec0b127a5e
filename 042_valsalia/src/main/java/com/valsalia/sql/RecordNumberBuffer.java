package com.valsalia.sql;

/**
 * A record buffer that keeps the record number of each slot, for records that need not follow one
 * another. Written from its callers (AbstractTable gives one to a buffered table's cursor and
 * notes each fetched record's number in it).
 */
public class RecordNumberBuffer extends ReadAheadCursor {
	public int[] recordNumbers;

	public RecordNumberBuffer(int blockCount, int columnCount, int blockSize) {
		super(blockCount, columnCount, blockSize);
		recordNumbers = new int[Math.max(blockCount, 1)];
	}

	@Override
	protected int toRecord(int i) {
		return recordNumbers[i];
	}

	/**
	 * As OffsetCursor does: slot startSeq1 stands for record readlimitBase0, and the slots after it
	 * for the records that follow.
	 */
	@Override
	protected void setRange(int startSeq1, int readlimitBase0) {
		for (int i = 0; i < recordNumbers.length; i++)
			recordNumbers[i] = readlimitBase0 - startSeq1 + i;
	}
}
