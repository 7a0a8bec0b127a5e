package com.valsalia.expr;

import com.valsalia.storage.DatabaseConfig;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Sorts fixed-size index entries (in no file), written from SharedTextTable.reindex, which adds each
 * record's key followed by its record number and hands the sorted entries to the index tree, and
 * from the cached result, which resets one before a plan fills it: entries of entrySize bytes,
 * ordered by their first keyLength bytes in the byte order given (a byte's place in order), then
 * by the record number that follows. The kind (84 for a unique index, 92 for another) is kept
 * for the tree that loads the entries.
 */
public class ExternalSorter {
	public final int kind;
	private final int entrySize;
	private final int keyLength;
	private final int[] order;
	private final ArrayList<byte[]> entries = new ArrayList<byte[]>();
	private int next;

	public ExternalSorter(int kind, int entrySize, int keyLength, int numberLength, int[] order,
			Object unused, DatabaseConfig config) {
		this.kind = kind;
		this.entrySize = entrySize;
		this.keyLength = keyLength;
		this.order = order;
	}

	public void add(byte[] entry, int row, String encoding) {
		entries.add(Arrays.copyOf(entry, entrySize));
	}

	/** Sorts the entries added; next then gives them in order. */
	public void finish(int row, String encoding) {
		entries.sort((a, b) -> {
			for (int i = 0; i < entrySize; i++) {
				int x = a[i] & 0xff, y = b[i] & 0xff;
				if (i < keyLength && order != null) {
					x = order[x];
					y = order[y];
				}
				if (x != y)
					return x - y;
			}
			return 0;
		});
		next = 0;
	}

	public int count() {
		return entries.size();
	}

	/** The next entry in sorted order, null after the last. */
	public byte[] next() {
		return next < entries.size() ? entries.get(next++) : null;
	}

	public void reset() {
		entries.clear();
		next = 0;
	}

	public void close() {
		reset();
	}
}
