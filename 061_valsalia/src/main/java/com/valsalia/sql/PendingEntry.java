/*
 * Pairs an owner with parallel index and value lists; addEntry appends to both, so position i of
 * one list matches position i of the other.
 */
package com.valsalia.sql;

import com.valsalia.global.IntList;
import com.valsalia.global.ObjectArrayList;

class PendingEntry {
	protected Object owner;
	protected IntList indexList;
	protected ObjectArrayList valueList;

	protected PendingEntry(Object owner, int index, Object value) {
		this.owner = owner;
		indexList = new IntList(5);
		valueList = new ObjectArrayList(5);
		addEntry(index, value);
	}

	protected void addEntry(int index, Object value) {
		indexList.add(index);
		valueList.add(value);
	}
}
