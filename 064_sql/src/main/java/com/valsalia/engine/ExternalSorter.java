package com.valsalia.engine;

import com.valsalia.concurrent.Session;
import com.valsalia.concurrent.SortSpace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Sorts entries of entryLength bytes by their first keyLength bytes; each entry carries a record
 * of recordLength bytes after its key, which get() gives back.
 */
public class ExternalSorter {
	private final Comparator<byte[]> keyOrder;
	private final int entryLength;
	private final int keyLength;
	private final int recordLength;
	private final int direction;
	private final SortSpace space;
	private ArrayList<byte[]> entries = new ArrayList<byte[]>();

	public ExternalSorter(Comparator<byte[]> keyOrder, int entryLength, int keyLength, Object keyColumns,
			Object keyTypes, Object nullOrder, int recordLength, int[] order, Object collator, SortSpace space,
			Session settings, String charset) {
		this.keyOrder = keyOrder;
		this.entryLength = entryLength;
		this.keyLength = keyLength;
		this.recordLength = recordLength;
		this.direction = order != null && order.length > 0 && order[0] < 0 ? -1 : 1;
		this.space = space;
	}

	/** Adds count copies of the entry (its first entryLength bytes). */
	public void add(byte[] entry, int count) {
		for (int i = 0; i < count; i++) {
			byte[] e = new byte[entryLength];
			System.arraycopy(entry, 0, e, 0, Math.min(entryLength, entry.length));
			entries.add(e);
		}
	}

	public int size() {
		return entries.size();
	}

	/** Sorts the entries by their keys (a stable sort: equal keys keep their order). */
	public void sort(int passes) {
		Collections.sort(entries, new Comparator<byte[]>() {
			public int compare(byte[] a, byte[] b) {
				byte[] ka = new byte[keyLength];
				byte[] kb = new byte[keyLength];
				System.arraycopy(a, 0, ka, 0, keyLength);
				System.arraycopy(b, 0, kb, 0, keyLength);
				return direction * keyOrder.compare(ka, kb);
			}
		});
	}

	/** Copies the record of entry i into target. */
	public void get(int i, byte[] target) {
		byte[] e = entries.get(i);
		System.arraycopy(e, keyLength, target, 0, Math.min(recordLength, Math.min(target.length, e.length - keyLength)));
	}

	/** Where records that go with this sort are kept. */
	public SortSpace storage() {
		return space;
	}

	public void close() {
		entries = new ArrayList<byte[]>();
	}
}
