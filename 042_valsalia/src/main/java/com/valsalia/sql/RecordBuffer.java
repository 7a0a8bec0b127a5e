package com.valsalia.sql;

/**
 * A buffer of up to blockCount fixed-size records read from a table: data holds them end to end,
 * blockSize bytes each, count how many were read, current the one the cursor is on, positions an
 * offset for each, and dirty whether one was changed. Subclasses map a slot to its record number
 * (toRecord) and set the range of records the slots stand for (setRange). Written from its callers
 * (AbstractTable positions and decodes records through one and pools them).
 */
public abstract class RecordBuffer extends Locker {
	public int count;
	public int current;
	public boolean dirty;
	public byte[] data;
	public int blockSize;
	public int[] positions;

	protected RecordBuffer(int blockCount, int columnCount, int blockSize) {
		super(blockCount, columnCount);
		this.blockSize = blockSize;
		this.data = new byte[blockCount * blockSize];
		this.positions = new int[blockCount];
	}

	protected abstract int toRecord(int i);

	protected abstract void setRange(int startSeq1, int readlimitBase0);

	@Override
	protected void clear() {
		super.clear();
		count = 0;
		current = 0;
		dirty = false;
	}
}
