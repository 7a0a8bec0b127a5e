package com.valsalia.sql;

import com.valsalia.global.RowBitmap;

/**
 * The rows from..count a row-number condition selects, as a bitmap (AbstractRowCursor.makeRecord),
 * under the operator codes of RecordMatcher.match: 1031 &gt;, 1032 &lt;, 1033 &gt;=, 1034 &lt;=,
 * 1035 !=, 1036/1037/1082 =. Written from AbstractRowCursor.
 */
public class BitmapResults {

	private BitmapResults() {
	}

	/** The rows that compare with value under the operator; null for another operator. */
	public static RowBitmap single(int from, int count, int operator, int value) {
		int low, high;
		switch (operator) {
		case 1031:
			low = value + 1;
			high = count;
			break;
		case 1032:
			low = from;
			high = value - 1;
			break;
		case 1033:
			low = value;
			high = count;
			break;
		case 1034:
			low = from;
			high = value;
			break;
		case 1035:
			RowBitmap bits = ofRange(from, count, operator, from, count);
			bits.clear(value);
			bits.setCardinality(-1);
			return bits;
		case 1036:
		case 1037:
		case 1082:
			low = value;
			high = value;
			break;
		default:
			return null;
		}
		return ofRange(from, count, operator, low, high);
	}

	/** The rows listed that lie in from..count (1081, one of the values). */
	public static RowBitmap ofRows(int from, int count, int operator, int[] rows) {
		RowBitmap bits = new RowBitmap((count >>> 5) + 1);
		for (int i = 0; i < rows.length; i++)
			if (rows[i] >= from && rows[i] <= count)
				bits.set(rows[i]);
		return bits;
	}

	/** The rows low..high that lie in from..count (1078, between both values). */
	public static RowBitmap ofRange(int from, int count, int operator, int low, int high) {
		RowBitmap bits = new RowBitmap((count >>> 5) + 1);
		bits.setRange(Math.max(from, low), Math.min(count, high));
		return bits;
	}

	/** A cached result of the rows, read as found. */
	public static CachedResult wrap(String key, RowBitmap bits) {
		return new BitmapResult(key, bits, 78);
	}
}
