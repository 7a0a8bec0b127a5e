package com.valsalia.engine;

import com.valsalia.concurrent.ConnectionInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Collects the entries of an index being rebuilt (key, then record number) and sorts them by key
 * in unsigned byte order, then by record number.
 */
public class IndexBuilder {
	private final int entryLength;
	private ArrayList<byte[]> entries = new ArrayList<byte[]>();

	public IndexBuilder(int type, int entryLength, int keyLength, int recordNoLength, int[] order, Object unused,
			ConnectionInfo info) {
		this.entryLength = entryLength;
	}

	public void add(byte[] entry, int evalMode, String charset) {
		entries.add(java.util.Arrays.copyOf(entry, entryLength));
	}

	public void finish(int evalMode, String charset) {
		Collections.sort(entries, new Comparator<byte[]>() {
			public int compare(byte[] a, byte[] b) {
				for (int i = 0; i < a.length; i++) {
					int c = (a[i] & 0xFF) - (b[i] & 0xFF);
					if (c != 0)
						return c;
				}
				return 0;
			}
		});
	}

	public int size() {
		return entries.size();
	}

	public byte[] get(int i) {
		return entries.get(i);
	}

	public void close() {
		entries = new ArrayList<byte[]>();
	}
}
