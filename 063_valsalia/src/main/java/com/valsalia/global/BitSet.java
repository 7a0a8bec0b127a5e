/*
 * Keeps a growable set of non-negative ints packed 32 per int word, with a cached count of set
 * bits. add, clear and or reset that cache to -1 so cardinality() recounts lazily, and
 * setCardinality can overwrite it. add and clear grow the word array when an index lies past its
 * end. or changes this set in place, while and, xor and masked build new sets from the word
 * arrays.
 */
package com.valsalia.global;

public class BitSet implements IntAppender {
	int[] bits;

	public int[] getBits() {
		return bits;
	}

	/**
	 * Once computed, the cache is kept until a change or setCardinality replaces it.
	 */
	int cardinalityCache = -1; // Negative means invalid: needs a recalc.

	public BitSet(int nbits) {
		// Allocates (nbits >>> 5) + 1 words; for example, nbits 64 gives 3 words, so size()
		// reports 96.
		bits = new int[(nbits >>> 5) + 1];
	}

	public BitSet(int[] b) {
		bits = b;
	}

	/** copy constructor.
	 */
	public BitSet(BitSet bs) {
		int n = bs.bits.length;
		bits = new int[n];
		System.arraycopy(bs.bits, 0, bits, 0, n);
	}

	public int size() {
		return bits.length << 5;
	}

	public int wordsInUse() {
		return (cardinalityCache < 0 ? bits.length : cardinalityCache);
	}

	public int cardinality() {
		if (cardinalityCache < 0)
			cardinalityCache = BitUtils.cardinality(bits);
		return cardinalityCache;
	}

	public void setCardinality(int c) {
		cardinalityCache = c;
	}

	public void setIndices(IntArrayList rs) {
		for (int i = 0; i < rs.size(); i++) {
			add(rs.get(i));
		}
	}

	public void or(BitSet rhs) {
		cardinalityCache = -1;
		BitUtils.orInPlace(bits, rhs.bits);
	}

	public void setFirst(IntArrayList rs) {
		if (rs.size() > 0)
			add(rs.get(0));
	}

	public void add(int i) {
		cardinalityCache = -1;
		try {
			BitUtils.setBitArray(bits, i);
		} catch (ArrayIndexOutOfBoundsException ex) {
			// A negative index leaves the set unchanged instead of growing it.
			if (i < 0)
				return;
			// Grows to just enough words for i: i = 100 gives 100 >>> 5 = 3, plus 1, so 4 words,
			// with old words copied and new ones zero.
			int[] newBits = new int[(i >>> 5) + 1];
			System.arraycopy(bits, 0, newBits, 0, bits.length);
			bits = newBits; //old one will be GC'd
			BitUtils.setBitArray(bits, i);
		}
	}

	public void clear(int i) {
		cardinalityCache = -1;
		try {
			BitUtils.clearBitArray(bits, i);
		} catch (ArrayIndexOutOfBoundsException ex) {
			if (i < 0)
				return;
			int[] newBits = new int[(i >>> 5) + 1];
			System.arraycopy(bits, 0, newBits, 0, bits.length);
			bits = newBits; //old one will be GC'd
			BitUtils.clearBitArray(bits, i);
		}
	}

	public void forEachSetBit(IntArrayList bitAp) {
		int s = size();
		// Tests every position up to size(), so the cost follows the array length, not the number
		// of set bits.
		for (int i = 0; i < s; i++) {
			if (BitUtils.testBit(bits, i) == 1) {
				bitAp.add(i);
			}
		}
	}

	/** appends the first 1 bit found.  Does nothing if not exists
	 */
	public void forFirstSetBit(IntAppender ap) {
		int s = size();
		for (int i = 0; i < s; i++) {
			if (BitUtils.testBit(bits, i) == 1) {
				ap.add(i);
				return;
			}
		}
	}

	public static final BitSet and(BitSet lhs, BitSet rhs) {
		int[] result = BitUtils.and(lhs.bits, rhs.bits);
		return new BitSet(result);
	}

	public static final BitSet xor(BitSet lhs, BitSet rhs) {
		int[] result = BitUtils.xor(lhs.bits, rhs.bits);
		return new BitSet(result);
	}

	public static final BitSet masked(BitSet rs, IntSequence mapping) {
		int[] mappedBits = new int[rs.bits.length];
		// Builds a fresh array of rs's length, OR-ing in bits from rs at each index of mapping.
		for (int i = mapping.size() - 1; i >= 0; i--) {
			BitUtils.orBitFrom(mappedBits, rs.bits, mapping.get(i));
		}
		return new BitSet(mappedBits);
	}
}
