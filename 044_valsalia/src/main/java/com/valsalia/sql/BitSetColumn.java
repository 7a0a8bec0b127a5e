/*
 * Column backed by a BitArray whose set bits mark row positions. reset puts position before bit 0,
 * next walks forward to each set bit, and currentValue reports that position, so callers must call
 * next before reading a value.
 */
package com.valsalia.sql;

public class BitSetColumn extends ColumnBase {
	protected com.valsalia.global.BitArray bitSet;

	public BitSetColumn(String name, com.valsalia.global.BitArray bits) {
		// Passes the bit length divided by eight, so 64 bits gives 8.
		super(name, 0, bits.bitLength() >> 3);
		bitSet = bits;
	}

	public int size() {
		return bitSet.cardinality();
	}

	public int getLongCount() {
		return bitSet.wordCount();
	}

	public int capacity() {
		// Word count times four, matching the int[] words that next reads.
		return bitSet.getWords().length << 2;
	}

	/**
	 * With position at -1, the first next call tests bit 0.
	 */
	public void reset() {
		position = -1;
	}

	/**
	 * Moves to the next set bit after position. It returns false once the index reaches
	 * bitLength, leaving position there.
	 */
	public boolean next() {
		int[] words = bitSet.getWords();
		int bitLength = bitSet.bitLength();
		do {
			// Pre-increments before testing, so the bit at the current position is never tested
			// again.
			if (++position < bitLength) continue;
			return false;
		} while (com.valsalia.global.BitOps.getBit(words, position) != 1);
		return true;
	}

	protected int currentValue() {
		return position;
	}

	public CellValue get(int column) {
		return new PositionCursor(bitSet, true);
	}

	protected static final BitSetColumn intersect(String name, BitSetColumn left, BitSetColumn right) {
		return new BitSetColumn(name, com.valsalia.global.BitArray.intersect(left.bitSet, right.bitSet));
	}

	protected static final BitSetColumn intersectWith(String name, BitSetColumn column, com.valsalia.global.IndexedCollection set) {
		return new BitSetColumn(name, com.valsalia.global.BitArray.remapped(column.bitSet, set));
	}

}
