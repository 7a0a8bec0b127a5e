package com.valsalia.sql;

import com.valsalia.b.IndexRange;
import com.valsalia.global.IntSequence;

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

	/** IN (values) or BETWEEN values[0] AND values[1], within min..max; null for another kind. */
	public static IndexRange of(int min, int max, int kind, IntSequence values) {
		IndexRange range = new IndexRange();
		if (kind == 36) {
			range.add(Math.max(min, values.get(0)), Math.min(max, values.get(1)));
		} else if (kind == 35) {
			int[] sorted = values.toArray();
			java.util.Arrays.sort(sorted);
			for (int i = 0; i < sorted.length; i++)
				if (i == 0 || sorted[i] != sorted[i - 1])
					range.add(Math.max(min, sorted[i]), Math.min(max, sorted[i]));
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
