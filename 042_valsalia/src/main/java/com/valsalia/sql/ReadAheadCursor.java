package com.valsalia.sql;

/**
 * A cursor over count rows from countBase0, read readaheadSize rows at a time. Subclasses map a
 * cursor position to its record and set the range that a position stands for.
 */
public abstract class ReadAheadCursor {
	protected final int countBase0;
	protected final int count;
	protected final int readaheadSize;

	protected ReadAheadCursor(int countBase0, int count, int readaheadSize) {
		this.countBase0 = countBase0;
		this.count = count;
		this.readaheadSize = readaheadSize;
	}

	protected abstract int toRecord(int i);

	protected abstract void setRange(int startSeq1, int readlimitBase0);
}
