/*
 * Collects row indexes and row values under one key: the constructor stores the key and its first
 * row, and addRow appends each later index and value in step.
 */
package com.valsalia.sql;

import com.valsalia.global.IntList;
import com.valsalia.global.ObjectList;

class LockEntry {

	protected IntList rowIndexes;
	protected ObjectList rowValues;
	protected Object key;

	protected LockEntry(Object keyValue, int rowIndex, Object rowValue) {
		key = keyValue;
		rowIndexes = new IntList(5);
		rowValues = new ObjectList(5);
		addRow(rowIndex, rowValue);

	}

	protected void addRow(int rowIndex, Object rowValue) {
		rowIndexes.add(rowIndex);
		rowValues.add(rowValue);
	}
}
