package com.valsalia.engine;

import java.util.ArrayList;

import com.valsalia.concurrent.TableContext;
import com.valsalia.global.ArrayUtil;

/**
 * Records gathered to rebuild an index, sorted by their first keyLength bytes.
 */
public class RecordSorter {
	private final int recordLength;
	private final int keyLength;
	private final ArrayList<byte[]> records = new ArrayList<byte[]>();

	public RecordSorter(int operator, int recordLength, int keyLength, int dataLength, int[] fields, Object store, TableContext context) {
		this.recordLength = recordLength;
		this.keyLength = keyLength;
	}

	public void add(byte[] record, int count, String encoding) {
		byte[] r = new byte[recordLength];
		System.arraycopy(record, 0, r, 0, Math.min(record.length, recordLength));
		records.add(r);
	}

	/** Sorts the records, keys compared as unsigned bytes. */
	public void sort(int direction, String encoding) {
		records.sort((a, b) -> ArrayUtil.compare(a, 0, keyLength, b, 0, keyLength));
	}

	/** Copies the record at index, without its key, into target. */
	public void get(int index, byte[] target) {
		byte[] r = records.get(index);
		System.arraycopy(r, keyLength, target, 0, Math.min(target.length, recordLength - keyLength));
	}

	public int size() {
		return records.size();
	}

	/** Where records are kept meanwhile: here, in memory. */
	public Object getTempStore() {
		return null;
	}

	public void close() {
		records.clear();
	}
}
