package com.valsalia.sql;

import com.dorlafen.global.IndexedSequence;
import com.dorlafen.global.IntList;
import com.valsalia.collection.RangeList;

/**
 * Row ids in ascending order, each held once.
 */
public class RowidSet implements IndexedSequence {
	private int[] rows;
	private int size;

	/** The rows of the scope's ranges; len is how many they hold. */
	public RowidSet(RangeList scope, int len) {
		rows = new int[Math.max(len, 1)];
		for (int i = 0; i < scope.size(); i++)
			for (int row = scope.getRange(i)[0]; row <= scope.getRange(i)[1]; row++)
				add(row);
	}

	public RowidSet(RowidSet source) {
		rows = new int[Math.max(source.size, 1)];
		System.arraycopy(source.rows, 0, rows, 0, source.size);
		size = source.size;
	}

	public int size() {
		return size;
	}

	public int get(int i) {
		if (i >= size)
			throw new ArrayIndexOutOfBoundsException(i);
		return rows[i];
	}

	public int valueAt(int i) {
		return get(i);
	}

	/** Four bytes a row. */
	public int byteLength() {
		return size << 2;
	}

	public void add(int row) {
		int at = java.util.Arrays.binarySearch(rows, 0, size, row);
		if (at >= 0)
			return;
		at = -(at + 1);
		if (size == rows.length) {
			int[] grown = new int[rows.length << 1];
			System.arraycopy(rows, 0, grown, 0, size);
			rows = grown;
		}
		System.arraycopy(rows, at, rows, at + 1, size - at);
		rows[at] = row;
		size++;
	}

	public void remove(int row) {
		int at = java.util.Arrays.binarySearch(rows, 0, size, row);
		if (at >= 0) {
			System.arraycopy(rows, at + 1, rows, at, size - at - 1);
			size--;
		}
	}

	/** The rows both sets hold. */
	public static Object intersect(RowidSet a, RowidSet b) {
		RowidSet result = new RowidSet(a);
		for (int i = result.size - 1; i >= 0; i--)
			if (java.util.Arrays.binarySearch(b.rows, 0, b.size, result.rows[i]) < 0)
				result.remove(result.rows[i]);
		return result;
	}

	/**
	 * The rows of the selected ranges: fewer than five as a list, more as a set, as
	 * RowidRangeResult.ofScope chooses.
	 */
	public static Object fromSelection(RangeList selection) {
		selection.normalize(new int[] { 0 }, new boolean[] { false });
		int len = 0;
		for (int i = 0; i < selection.size(); i++)
			if (selection.getRange(i)[0] <= selection.getRange(i)[1])
				len += selection.getRange(i)[1] - selection.getRange(i)[0] + 1;
		if (len >= 5)
			return new RowidSet(selection, len);
		IntList list = new IntList(len);
		for (int i = 0; i < selection.size(); i++)
			for (int row = selection.getRange(i)[0]; row <= selection.getRange(i)[1]; row++)
				list.add(row);
		return list;
	}
}
