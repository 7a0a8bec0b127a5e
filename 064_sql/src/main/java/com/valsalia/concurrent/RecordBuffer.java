package com.valsalia.concurrent;

import java.util.ArrayList;

/**
 * Records of a fixed length kept in order, such as the separator keys of one index level.
 */
public class RecordBuffer {
	private final int recordLength;
	private final SortSpace space;
	private ArrayList<byte[]> records;

	public RecordBuffer(int recordLength, SortSpace space, int capacity) {
		this.recordLength = recordLength;
		this.space = space;
		this.records = new ArrayList<byte[]>(capacity);
	}

	/** An empty buffer for records like those of other. */
	public RecordBuffer(RecordBuffer other) {
		this(other.recordLength, other.space, 16);
	}

	/** Adds a copy of the first recordLength bytes of record. */
	public void add(byte[] record) {
		byte[] r = new byte[recordLength];
		System.arraycopy(record, 0, r, 0, Math.min(recordLength, record.length));
		records.add(r);
	}

	public int size() {
		return records.size();
	}

	/** Copies record i into target. */
	public void get(int i, byte[] target) {
		byte[] r = records.get(i);
		System.arraycopy(r, 0, target, 0, Math.min(r.length, target.length));
	}

	public void release() {
		records = new ArrayList<byte[]>();
	}
}
