package com.valsalia.sql;

import java.util.Arrays;

/**
 * Records of a table in one buffer: a batch read from the file (data, each record's length, the
 * values assigned to its columns), or the one record that expressions bound to it read.
 */
public class RecordBuffer {
	public final byte[] data;
	public final int[] lengths;
	public final int recordSize;
	public int position;
	public boolean skipLockCheck;
	public final boolean[][] assigned;
	public final Object[][] values;
	private final boolean[] updated;

	/** The table whose records are bound. */
	protected final AbstractTable table;
	/** The record bound for expressions. */
	protected int recordNo;
	protected byte[] record;
	protected int offset;
	protected int length;

	public RecordBuffer(int batchSize, int columnCount, int recordSize) {
		this.data = new byte[batchSize * recordSize];
		this.lengths = new int[batchSize];
		Arrays.fill(lengths, recordSize);
		this.recordSize = recordSize;
		this.assigned = new boolean[batchSize][columnCount];
		this.values = new Object[batchSize][columnCount];
		this.updated = new boolean[batchSize];
		this.table = null;
	}

	public RecordBuffer(AbstractTable table) {
		this.data = null;
		this.lengths = null;
		this.recordSize = 0;
		this.assigned = null;
		this.values = null;
		this.updated = null;
		this.table = table;
	}

	/** Marks count records from position as changed. */
	public void markUpdated(int position, int count) {
		for (int i = position; i < position + count && i < updated.length; i++)
			updated[i] = true;
	}

	/** Binds the record that expressions read. */
	public void load(int recordNo, byte[] record, int offset, int length) {
		this.recordNo = recordNo;
		this.record = record;
		this.offset = offset;
		this.length = length;
	}

	public int getRecordNo() {
		return recordNo;
	}
}
