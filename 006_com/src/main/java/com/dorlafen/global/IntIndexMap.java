package com.dorlafen.global;

import java.util.Arrays;

/**
 * A two-way map between the entries of a table definition's index list and the index numbers
 * they define: put(entry, index); getKey(entry) gives the entry's index, get(index) the entry
 * that defines it, each -1 when there is none.
 */
public class IntIndexMap {
	private int[] indexOfEntry;
	private int[] entryOfIndex;

	public IntIndexMap(int capacity) {
		indexOfEntry = new int[capacity];
		entryOfIndex = new int[0];
		Arrays.fill(indexOfEntry, -1);
	}

	public void put(int entry, int index) {
		if (entry >= indexOfEntry.length) {
			int old = indexOfEntry.length;
			indexOfEntry = Arrays.copyOf(indexOfEntry, entry + 1);
			Arrays.fill(indexOfEntry, old, entry + 1, -1);
		}
		if (index >= entryOfIndex.length) {
			int old = entryOfIndex.length;
			entryOfIndex = Arrays.copyOf(entryOfIndex, index + 1);
			Arrays.fill(entryOfIndex, old, index + 1, -1);
		}
		indexOfEntry[entry] = index;
		entryOfIndex[index] = entry;
	}

	public int getKey(int entry) {
		return entry < indexOfEntry.length ? indexOfEntry[entry] : -1;
	}

	public int get(int index) {
		return index < entryOfIndex.length ? entryOfIndex[index] : -1;
	}
}
