/*
 * Holds a cell's entries as an IntList of ints and edits them copy-on-write: while shared is set,
 * each edit first swaps in a new list built from the current one and clears the flag. Static
 * helpers intersect such a list with another list, a cursor's buffer or a bitmap, each giving a
 * new unshared value.
 */
package com.valsalia.sql;

import com.valsalia.global.ByteUtil;
import com.valsalia.global.IntList;

public class ArrayCellValue extends CellValue {

	protected transient IntList values;

	public ArrayCellValue(IntList in, boolean shared, int direction) {
		super(shared, direction);
		values = in;
	}

	/**
	 * Locks the source so its column count and entries are read together; the result is unshared
	 * and keeps the source's direction.
	 */
	public ArrayCellValue(ByteRangeList in) {
		super(false, in.direction);
		synchronized (in) {
			values = new IntList(in.getColumnCount());
			for (int i = 0; i < in.getColumnCount(); i++) {
				values.add(in.getEntryInt(i));
			}
		}
	}

	public int getColumnCount() {
		return values.size();
	}

	/**
	 * Appends the int decoded from buf; the shared check runs first, as in every editor here, so
	 * the edit lands in a list this object built itself.
	 */
	synchronized public void writeData(byte[] buf) {
		if (shared) {
			values = new IntList(values);
			shared = false;
		}
		values.add(ByteUtil.toInt(buf));
	}

	synchronized public void addValue(int pos) {
		if (shared) {
			values = new IntList(values);
			shared = false;
		}
		values.removeAt(pos);
	}

	synchronized public void replaceValue(int pos, byte[] newValue) {
		if (shared) {
			values = new IntList(values);
			shared = false;
		}
		values.set(pos, ByteUtil.toInt(newValue));
	}

	protected int getEntryInt(int pos) {
		return values.get(pos);
	}

	/**
	 * Each intersection result is unshared and takes its direction from its first argument.
	 */
	protected static final CellValue intersect(ArrayCellValue a1, ArrayCellValue a2) {
		return new ArrayCellValue(IntList.intersection(a1.values, a2.values), false, a1.direction);
	}

	protected static final CellValue intersectWithCursor(ArrayCellValue a1, PositionCursor cursor) {
		return new ArrayCellValue(IntList.intersection(a1.values, cursor.buffer.toIntList()), false, a1.direction);
	}

	protected static final CellValue intersectBitmap(ArrayCellValue a1, BitmapColumnValue bitmap) {
		return new ArrayCellValue(RangeSet.filterByRanges(a1.values, bitmap.bitmap), false, a1.direction);
	}

	protected static final CellValue intersectBitmap(BitmapColumnValue bitmap, ArrayCellValue a1) {
		return new ArrayCellValue(RangeSet.filterByIndexes(bitmap.bitmap, a1.values), false, bitmap.direction);
	}
}
