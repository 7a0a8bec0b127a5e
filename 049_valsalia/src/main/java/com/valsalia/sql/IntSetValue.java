/*
 * Record-number cursor over a RangeSet, whose set operations return BitSetValue or IntSetValue
 * depending on the type RangeSet produces. The RangeSet passed in while unique is true is never
 * modified: each synchronized mutator copies it first and clears the flag, and later changes go to
 * the copy.
 */
package com.valsalia.sql;

import com.valsalia.util.IndexRanges;
import com.valsalia.global.BatchResult;
import com.valsalia.global.CharUtil;

/**
 * IntSetValue表示以RangeSet保存的记录号结果。
 * <p>
 */
public class IntSetValue extends RecordCursor {
	// 范围的ID号
	protected transient RangeSet bitSet;

	public int rowCount() {
		return bitSet.getCount();
	}

	public IntSetValue(RangeSet rangeSet, boolean unique, int nRecordAccess) {
		super(unique, nRecordAccess);
		this.bitSet = rangeSet;
	}

	public void removeEntry(byte[] record) {
		deleteAt(CharUtil.toInt(record));
	}

	// unique时先复制bitSet再修改
	public synchronized void deleteAt(int nRecordAccess) {
		if (unique) {
			bitSet = new RangeSet(bitSet);
			unique = false;
		}
		bitSet.accept(nRecordAccess);
	}

	public synchronized void setIndexEntry(int record) {
		if (unique) {
			bitSet = new RangeSet(bitSet);
			unique = false;
		}
		bitSet.remove(record);
	}

	public synchronized void insertEntry(int nRecordAccess, byte[] record) {
		if (unique) {
			bitSet = new RangeSet(bitSet);
			unique = false;
		}

		// remove runs before accept on the decoded number, so accept's effect is the one that
		// remains when both numbers are equal.
		bitSet.remove(nRecordAccess);
		bitSet.accept(CharUtil.toInt(record));
	}

	protected int getRecordNumberAt(int nRecordAccess) {
		return bitSet.lookup(nRecordAccess);
	}

	protected static final RecordCursor intersect(IntSetValue b, IntSetValue o) {
		Object result = RangeSet.intersect(b.bitSet, o.bitSet);
		if (result instanceof BatchResult)
			return new BitSetValue((BatchResult) result, false, 0);
		else
			return new IntSetValue((RangeSet) result, false, 0);
	}

	protected static final RecordCursor intersectWith(IntSetValue b, BitmapIterator o) {
		// Only a copy of o's bits is passed in, so o's own bitmap is not handed to the
		// intersection.
		return new BitSetValue(BatchResult.intersect(b.bitSet, o.bits.copy()), false, 0);
	}

	public static final RecordCursor fromRanges(IndexRanges List) {
		Object result = RangeSet.fromRanges(List);
		if (result instanceof BatchResult)
			return new BitSetValue((BatchResult) result, false, 0);
		else
			return new IntSetValue((RangeSet) result, false, 0);
	}
}
