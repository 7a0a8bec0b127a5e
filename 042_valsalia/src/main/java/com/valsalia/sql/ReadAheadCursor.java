package com.valsalia.sql;

/**
 * A record buffer that reads ahead: blockCount records of columnCount columns, blockSize bytes
 * each, at a time. Subclasses map a slot to its record and set the range that the slots stand
 * for (OffsetCursor by an offset, RecordNumberBuffer by a number for each slot).
 */
public abstract class ReadAheadCursor extends RecordBuffer {

	protected ReadAheadCursor(int blockCount, int columnCount, int blockSize) {
		super(blockCount, columnCount, blockSize);
	}
}
