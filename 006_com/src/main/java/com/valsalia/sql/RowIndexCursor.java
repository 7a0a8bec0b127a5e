/*
 * Counted key that keeps the row indexes of one key as bits in a BitSet sized by indexHigh, built
 * from a ValueWrapper's index list or from one index. The static helpers fold any CountedKey's
 * indexes into a caller's BitSet by union or intersection, reading the bit set directly or a
 * ValueWrapper's index list.
 */
package com.valsalia.sql;

import com.dorlafen.global.Indexable;
import com.dorlafen.global.IntList;
import com.valsalia.global.BitSet;

public class RowIndexCursor extends CountedKey {
	BitSet indexSet;

	public RowIndexCursor(ValueWrapper keys, int indexHigh) {
		super(keys.key);

		indexSet = new BitSet(indexHigh);

		IntList indexes = keys.values;

		for (int i = (indexes.size() - 1); i >= 0; i--) {
			indexSet.add(indexes.get(i));
		}
	}

	public RowIndexCursor(Object key, int index, int indexHigh) {
		super(key);

		indexSet = new BitSet(indexHigh);
		indexSet.add(index);
	}

	public void add(int index) {
		indexSet.add(index);
	}

	public void subtract(int index) {
		indexSet.remove(index);
	}

	public final static void addAllIndexes(BitSet bs,
			CountedKey countedKey) {
		if (countedKey instanceof RowIndexCursor) {
			bs.or(((RowIndexCursor) countedKey).indexSet);
		} else {
			// Any CountedKey that is not a RowIndexCursor is cast to ValueWrapper, so another
			// subtype throws ClassCastException.
			bs.setAll(((ValueWrapper) countedKey).values);
		}
	}

	public final static void retainIndexes(BitSet bs,
			CountedKey countedKey) {
		if (countedKey instanceof RowIndexCursor) {
			bs.and((Indexable) ((RowIndexCursor) countedKey).indexSet);
		} else {
			bs.retainAll(((ValueWrapper) countedKey).values);
		}
	}
}
