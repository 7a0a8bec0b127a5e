/*
 * Row that collects record positions in an int list, starting with the offset given at
 * construction. The static helpers move the positions of either this kind of row or a ListValue,
 * which keeps them as set bits, into a caller's list.
 */
package com.valsalia.sql;

import com.valsalia.global.IntArrayList;
import com.valsalia.global.IntAppender;

public class BufferedRecord extends Row {
	IntArrayList data = new IntArrayList(16);
	public BufferedRecord(byte[] buffer, int off) {
		super(buffer);
		data.add(off);
	}
	public void merge(int blockPosition) {
		data.add(blockPosition);
	}
	/**
	 * Removes the value n from the list, not the entry at index n.
	 */
	public void update(int n) {
		data.removeValue(n);
	}
	/**
	 * Any Row that is not a ListValue is cast to BufferedRecord, so another Row type throws
	 * ClassCastException.
	 */
	public static final void copyTo(IntArrayList list, Row row) {
		if (row instanceof ListValue) 
			((ListValue)row).indexes.forEachSetBit(list);
		else
			list.addAll(((BufferedRecord)row).data);
	}
	/**
	 * Counterpart of copyTo that uses forFirstSetBit and addFirstFrom in place of the full copy.
	 */
	public static final void appendTo(IntArrayList list, Row row) {
		if (row instanceof ListValue) 
			((ListValue)row).indexes.forFirstSetBit((IntAppender)list);
		else
			list.addFirstFrom(((BufferedRecord)row).data);
	}
	/**
	 * Takes the rows of row out of list, the inverse of copyTo (RowScanner's inverse ranges).
	 */
	public static final void removeFrom(IntArrayList list, Row row) {
		IntArrayList rows = new IntArrayList(16);
		copyTo(rows, row);
		for (int i = 0; i < rows.size(); i++)
			list.removeValue(rows.get(i));
	}
}
