package com.valsalia.concurrent;

import java.util.ArrayList;

/**
 * Records of one length, kept in order of arrival.
 */
public class RecordQueue {
	private final int recordLength;
	private final Object tempStore;
	private final ArrayList<byte[]> records = new ArrayList<byte[]>();

	public RecordQueue(int recordLength, Object tempStore, int capacity) {
		this.recordLength = recordLength;
		this.tempStore = tempStore;
		records.ensureCapacity(capacity);
	}

	/** An empty queue for records like those of other. */
	public RecordQueue(RecordQueue other) {
		this(other.recordLength, other.tempStore, 16);
	}

	public void add(byte[] record) {
		byte[] r = new byte[recordLength];
		System.arraycopy(record, 0, r, 0, Math.min(recordLength, record.length));
		records.add(r);
	}

	public void get(int index, byte[] target) {
		byte[] r = records.get(index);
		System.arraycopy(r, 0, target, 0, Math.min(r.length, target.length));
	}

	public int size() {
		return records.size();
	}

	public void close() {
		records.clear();
	}
}
