/*
 * Keeps Row elements sorted by their compareTo against a value, with one element per distinct
 * value. Adding to an existing value appends an index to its element, and a new value gets a new
 * element at its insertion point.
 */
package com.valsalia.sql;

import com.valsalia.collect.ObjectList;

public class SortedObjectList extends ObjectList {

	public void putValue(Object value, int index) {
		int pos = binarySearch(this.elements, 0, this.count, value);
		if (pos >= 0) {
			((Row) this.elements[pos]).add(index);
		} else {
			insert(-(pos + 1), new ValueHolderList(value, index));
		}
	}

	public void modifyValue(Object value, int index) {
		int idx = binarySearch(this.elements, 0, this.count, value);
		if (idx >= 0)
			((Row) this.elements[idx]).removeIndex(index);
	}

	public void putEntry(Object value, int key, int record) {
		int idx = binarySearch(this.elements, 0, this.count, value);
		if (idx >= 0) {
			((Row) this.elements[idx]).add(key);
		} else {
			insert(-(idx + 1), new IndexedRow(value, key, record));
		}
	}

	public int indexOf(Object value) {
		return binarySearch(this.elements, 0, this.count, value);
	}

	public int indexOfFrom(int index, Object value) {
		return binarySearch(this.elements, index, this.count - index, value);
	}

	/**
	 * high is a count, not an end index, so the search covers low through low + high - 1. A hit
	 * returns its position and a miss returns -(insertion point + 1). For example, with values 10,
	 * 20 and 30, searching for 25 returns -3, and the element is inserted at position 2.
	 */
	private static int binarySearch(Object[] objs, int low, int high, Object key) {
		int cmp, idx;
		int first = low;
		int last = low + high - 1;
		for (;;) {
			if (first > last) {
				idx = -(first + 1);
				break;
			}
			idx = (first + last) / 2;
			cmp = ((Row) objs[idx]).compareTo(key);
			if (cmp < 0) {
				first = idx + 1;
			} else if (cmp > 0) {
				last = idx - 1;
			} else {
				break;
			}
		}
		return idx;
	}

}
