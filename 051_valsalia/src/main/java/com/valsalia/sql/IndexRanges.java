package com.valsalia.sql;

import com.valsalia.b.IndexRange;

/**
 * Record number conditions (the record number and row id columns) as ranges of min..max, and
 * those ranges as cached entries. Kinds are the parser's operators: 25 and 32 equal, 27 greater,
 * 28 less, 29 greater or equal, 30 less or equal, 31 not equal, 35 IN, 36 BETWEEN.
 */
public final class IndexRanges {
	private IndexRanges() {
	}

	/** The records of min..max that compare to value under kind; null for another kind. */
	public static IndexRange of(int min, int max, int kind, int value) {
		IndexRange range = new IndexRange();
		switch (kind) {
		case 25:
		case 32:
			range.add(Math.max(min, value), Math.min(max, value));
			break;
		case 27:
			range.add(Math.max(min, value + 1), max);
			break;
		case 28:
			range.add(min, Math.min(max, value - 1));
			break;
		case 29:
			range.add(Math.max(min, value), max);
			break;
		case 30:
			range.add(min, Math.min(max, value));
			break;
		case 31:
			range.add(min, Math.min(max, value - 1));
			range.add(Math.max(min, value + 1), max);
			break;
		default:
			return null;
		}
		return range;
	}

	/** IN (first, second) or BETWEEN first AND second, within min..max; null for another kind. */
	public static IndexRange of(int min, int max, int kind, int first, int second) {
		IndexRange range = new IndexRange();
		if (kind == 36) {
			range.add(Math.max(min, first), Math.min(max, second));
		} else if (kind == 35) {
			int low = Math.min(first, second), high = Math.max(first, second);
			range.add(Math.max(min, low), Math.min(max, low));
			if (high != low)
				range.add(Math.max(min, high), Math.min(max, high));
		} else {
			return null;
		}
		return range;
	}

	/** The range's records as the entry cached under key. */
	public static CacheEntry of(String key, IndexRange range) {
		return new RowCacheEntry(key, range.records(), 0);
	}
}
