/*
 * Cell value backed by a RangeSet of ints, with copy-on-write. While shared is true, each mutator
 * first swaps in a copy of the bitmap and clears shared, so other holders of the original set keep
 * it unchanged. The static builders return an ArrayCellValue when a set operation yields an
 * IntList, and a BitmapColumnValue when it yields a RangeSet.
 */
package com.valsalia.sql;

public class BitmapColumnValue extends CellValue {
	protected transient RangeSet bitmap;

	public int getColumnCount() {
		return bitmap.size();
	}

	public BitmapColumnValue(RangeSet bitmap, boolean shared, int kind) {
		super(shared, kind);
		this.bitmap = bitmap;
	}

	@Override
	public synchronized void writeData(byte[] bytes) {
		// Copies only once; after shared is cleared, later writes go straight to this instance's
		// own set.
		if (shared) {
			bitmap = new RangeSet(bitmap);
			shared = false;
		}
		bitmap.add(com.valsalia.global.ByteUtil.toInt(bytes));
	}

	@Override
	public synchronized void addValue(int index) {
		if (shared) {
			bitmap = new RangeSet(bitmap);
			shared = false;
		}
		// Removes the entry at index, after the copy-on-write step.
		bitmap.removeAt(index);
	}

	@Override
	public synchronized void replaceValue(int index, byte[] bytes) {
		if (shared) {
			bitmap = new RangeSet(bitmap);
			shared = false;
		}
		// The new int is added to the set rather than written at index, so it lands wherever the
		// set places it.
		bitmap.removeAt(index);
		bitmap.add(com.valsalia.global.ByteUtil.toInt(bytes));
	}

	@Override
	protected int getEntryInt(int index) {
		return bitmap.get(index);
	}

	protected static final CellValue combine(BitmapColumnValue left, BitmapColumnValue right) {
		Object result = RangeSet.intersect(left.bitmap, right.bitmap);
		if (result instanceof com.valsalia.global.IntList) {
			return new ArrayCellValue((com.valsalia.global.IntList) result, false, 0);
		}
		return new BitmapColumnValue((RangeSet) result, false, 0);
	}

	protected static final CellValue intersectWithCursor(BitmapColumnValue column, PositionCursor cursor) {
		// Keeps the bitmap entries that filterContained finds in the cursor's words; the result is
		// always an ArrayCellValue.
		return new ArrayCellValue(com.valsalia.global.IntList.filterContained(column.bitmap, cursor.buffer.getWords()), false, 0);
	}

	public static final CellValue fromBitmap(com.valsalia.rowset.IntScope scope) {
		Object result = RangeSet.simplify(scope);
		if (result instanceof com.valsalia.global.IntList) {
			return new ArrayCellValue((com.valsalia.global.IntList) result, false, 0);
		}
		return new BitmapColumnValue((RangeSet) result, false, 0);
	}

}
