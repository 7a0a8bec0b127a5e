/*
 * Adds a per-row int array to LongRecordBuffer, filling every slot with cacheSize. copyFrom copies
 * the source set's value at its current row into this set's current row position.
 */
package com.valsalia.sql;

public class IntColumnSet extends LongRecordBuffer {
	public int intValues[] = null;

	public IntColumnSet(int count, int fortype, int cacheSize) {
		super(count, fortype, cacheSize);
		intValues = new int[count];
		for (int i = 0; i < count; i++) {
			intValues[i] = cacheSize;
		}
	}

	public void copyFrom(ResultCursor startRecordNo) {
		intValues[getRowCount()] = ((IntColumnSet) startRecordNo).intValues[startRecordNo.getRowCount()];
	}
}
