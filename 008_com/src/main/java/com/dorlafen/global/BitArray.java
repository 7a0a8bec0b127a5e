package com.dorlafen.global;

/**
 * A set of row ids as bits: bit i lives in word i>>>5. Setting or clearing a bit past the end
 * grows the words; the count of set bits is kept once counted, until setCardinality replaces it.
 */
public class BitArray implements LongCallback {

	private int[] words;

	private long cardinality = -1L;

	public BitArray(int[] words) {
		this.words = words;
	}

	public BitArray(BitArray copy) {
		this.words = copy.words.clone();
	}

	public int[] getWords() {
		return words;
	}

	/** Capacity in bits: three words give 96. */
	public long getBitLength() {
		return (long) words.length << 5;
	}

	/** The number of set bits, counted once and then kept. */
	public long getCardinality() {
		if (cardinality < 0L) {
			long count = 0L;
			for (int word : words)
				count += Integer.bitCount(word);
			cardinality = count;
		}
		return cardinality;
	}

	public void setCardinality(long count) {
		cardinality = count;
	}

	/** Sets the bit of the row id; a negative id is ignored. */
	@Override
	public void onValue(long bit) {
		if (bit < 0L)
			return;
		grow(bit);
		words[(int) (bit >>> 5)] |= 1 << (int) (bit & 31);
	}

	public void clearBit(long bit) {
		if (bit < 0L)
			return;
		grow(bit);
		words[(int) (bit >>> 5)] &= ~(1 << (int) (bit & 31));
	}

	private void grow(long bit) {
		int index = (int) (bit >>> 5);
		if (index >= words.length) {
			int[] to = new int[index + 1];
			System.arraycopy(words, 0, to, 0, words.length);
			words = to;
		}
	}

	/** The bits set in both; as long as the shorter of the two. */
	public static final BitArray xor(BitArray a, BitArray b) {
		int[] result = new int[Math.min(a.words.length, b.words.length)];
		for (int i = 0; i < result.length; i++)
			result[i] = a.words[i] & b.words[i];
		return new BitArray(result);
	}

	/** The bits of the given row ids that are set in a, as long as a. */
	public static final BitArray permute(BitArray a, LongSequence rowIds) {
		int[] result = new int[a.words.length];
		for (long i = rowIds.size() - 1L; i >= 0L; i--) {
			long bit = rowIds.get(i);
			int index = (int) (bit >>> 5);
			if (bit >= 0L && index < result.length)
				result[index] |= a.words[index] & (1 << (int) (bit & 31));
		}
		return new BitArray(result);
	}

	/** The indexes of the set bits, in order. */
	public LongArrayList toLongList() {
		LongArrayList list = new LongArrayList();
		for (long i = 0; i < getBitLength(); i++)
			if ((words[(int) (i >>> 5)] & (1 << (int) (i & 31))) != 0)
				list.onValue(i);
		return list;
	}

	/** The indexes of the set bits, in order. */
	public int[] values() {
		LongArrayList list = toLongList();
		int[] result = new int[(int) list.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = (int) list.get(i);
		return result;
	}
}
