/*
 * Byte-array comparisons for a column, all of which go through compareRange, which hands the work
 * to ArrayUtil.compare.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;

public abstract class ByteArrayComparator extends ColumnInfo {
	public int compareRange(byte[] left, int offset, int length, byte[] right) {
		return ArrayUtil.compare(left, offset, length, right);
	}

	public int compareFrom(byte[] value, int offset, byte[] right) {
		// Compares right.length bytes of value, starting at offset, against right.
		return compareRange(value, offset, right.length, right);
	}

	public int compareBytes(byte[] left, byte[] right) {
		// The same array or two nulls give 0; a null left gives Integer.MIN_VALUE and a null right
		// gives Integer.MAX_VALUE.
		if (left == right)
			return 0;
		if (left == null)
			return Integer.MIN_VALUE;
		if (right == null)
			return Integer.MAX_VALUE;
		return compareRange(left, 0, left.length, right);
	}

}
