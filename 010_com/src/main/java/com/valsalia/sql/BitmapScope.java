/*
 * Presents a BitArray as a result whose values are the offsets of its set bits. hasNext moves
 * cursor forward to the next set bit, currentValue returns that offset, and getItem hands out a
 * shared BitmapCursor over the same array.
 */
package com.valsalia.sql;

import com.dorlafen.global.BitUtil;
import com.valsalia.global.BitArray;

public class BitmapScope extends BaseResult {
	protected BitArray bitset;

	public BitmapScope(String attribute, BitArray bitset) {
		// The size passed up is physicalLength >> 3, the bit length in whole bytes, e.g. 70 bits
		// give 8.
		super(attribute, 0, bitset.physicalLength() >> 3);
		this.bitset = bitset;
	}

	public long getCount() {
		return this.bitset.cardinality();
	}

	public long getSize() {
		return bitset.length();
	}

	public long getMaxValue() {
		return (bitset.words().length) << 2;
	}

	public void reset() {
		this.cursor=0;
	}
	public boolean hasNext() {
		int[] bits = bitset.words();
		int physicLen = bitset.physicalLength();
		while(true){
			cursor++;
			if(cursor>=physicLen) return false;
			if (BitUtil.getBit(bits, cursor) == 1) break;
		}
		return true;
	}

	protected long currentValue() {
		return cursor;
	}

	public ValueCursor getItem( int bufferWindow) {
		return new BitmapCursor(bitset, true);
	}

	protected static final BitmapScope union(String column, BitmapScope one,
														 BitmapScope other) {
		return new BitmapScope(column, BitArray.union(one.bitset,
													other.bitset));
	}

	protected static final BitmapScope intersectWith(String column,BitmapScope one, BitArray other) {
		return new BitmapScope(column,
						  BitArray.intersect(one.bitset, other));
	}
}
