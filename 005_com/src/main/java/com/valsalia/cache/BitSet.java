/*
 * Holds a growable set of non-negative bit positions in an int array, 32 positions per int, and
 * caches the count of set bits until set, clear or orWith resets it to -1. set and clear grow the
 * array when a position falls past its end. and, or and remap build new sets, while orWith changes
 * this one. As a LongSink, add lets producers feed positions straight in.
 */
package com.valsalia.cache;

import com.dorlafen.global.BitUtils;
import com.dorlafen.global.LongCursor;
import com.dorlafen.global.LongList;
import com.dorlafen.global.LongSink;

public class BitSet implements LongSink {
	int[] bits;
	long cachedCardinality = -1L;

	public int[] getBits() {
		return this.bits;
	}

	public BitSet(long size) {
		// One int per 32 bits plus one spare: size 64 gives (64 >>> 5) + 1 = 3 ints, so size()
		// then reports 96.
		this.bits = new int[(int) ((size >>> 5) + 1L)];
	}

	public BitSet(int[] bits) {
		this.bits = bits;
	}

	public BitSet(BitSet copy) {
		int s = copy.bits.length;
		this.bits = new int[s];
		System.arraycopy(copy.bits, 0, this.bits, 0, s);
	}

	public int size() {
		return this.bits.length << 5;
	}

	public long getCachedCardinality() {
		if (this.cachedCardinality < 0L) {
			// With no cached count this returns the array length in ints, not a bit count;
			// cardinality computes a real count.
			return this.bits.length;
		}
		return this.cachedCardinality;
	}

	public long cardinality() {
		// Counted once, then reused until a change or setCachedCardinality replaces it.
		if (this.cachedCardinality < 0L) {
			this.cachedCardinality = BitUtils
					.arrayBitCount(this.bits);
		}
		return this.cachedCardinality;
	}

	public void setCachedCardinality(long size) {
		this.cachedCardinality = size;
	}

	public void setAll(LongList list) {
		for (int i = 0; i < list.getPosition(); i++)
			set(list.advance(i));
	}

	public void orWith(BitSet h) {
		this.cachedCardinality = -1L;
		BitUtils.unionInPlace(this.bits, h.bits);
	}

	public void collectSetBits(LongList sink) {
		int limit = size();
		for (int i = 0; i < limit; i++) {
			if (BitUtils.testBit(this.bits, i) == 1) {
				sink.add((long) i);
			}
		}
	}

	public void visitFirstSetBit(LongSink sink) {
		int limit = size();
		for (int i = 0; i < limit; i++) {
			if (BitUtils.testBit(this.bits, i) == 1) {
				sink.add(i);
				return;
			}
		}
	}

	public int firstSetBit() {
		int limit = size();
		for (int i = 0; i < limit; i++) {
			if (BitUtils.testBit(this.bits, i) == 1) {
				return i;
			}
		}
		// Integer.MIN_VALUE signals that no bit is set.
		return -2147483648;
	}

	public void setFirst(LongList list) {
		if (list.getPosition() > 0L) {
			set(list.advance(0L));
		}
	}

	public void set(long bit) {
		this.cachedCardinality = -1L;
		try {
			BitUtils.setBitArray(this.bits, bit);
		} catch (ArrayIndexOutOfBoundsException e) {
			// Negative positions are dropped here. A non-negative one grows the array just enough
			// to hold it, e.g. bit 100 needs (100 >>> 5) + 1 = 4 ints, and the old words are
			// copied over before the bit is set again.
			if (bit >= 0L) {
				int[] to = new int[(int) ((bit >>> 5) + 1L)];
				System.arraycopy(this.bits, 0, to, 0, this.bits.length);
				this.bits = to;
				BitUtils.setBitArray(this.bits, bit);
			}
		}
	}

	public void add(long bit) {
		set(bit);
	}

	public void clear(long bit) {
		this.cachedCardinality = -1L;
		try {
			BitUtils.clearBitArray(this.bits, bit);
		} catch (ArrayIndexOutOfBoundsException e) {
			// Clearing a position past the end still grows the array, the same way set does.
			if (bit >= 0L) {
				int[] to = new int[(int) ((bit >>> 5) + 1L)];
				System.arraycopy(this.bits, 0, to, 0, this.bits.length);
				this.bits = to;
				BitUtils.clearBitArray(this.bits, bit);
			}
		}
	}

	public static final BitSet and(BitSet a, BitSet b) {
		return new BitSet(BitUtils.intersect(a.bits, b.bits));
	}

	public static final BitSet or(BitSet a, BitSet b) {
		return new BitSet(BitUtils.union(a.bits, b.bits));
	}

	public static final BitSet remap(BitSet b, LongCursor remap) {
		// The result has as many ints as b. The cursor's positions are walked from last to first,
		// and each is passed to BitUtils.orBitFrom with b's words.
		int[] filt = new int[b.bits.length];
		for (long i = remap.getPosition() - 1L; i >= 0L; i -= 1L)
			BitUtils.orBitFrom(filt, b.bits, remap.advance(i));
		return new BitSet(filt);
	}
}
