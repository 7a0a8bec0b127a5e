package com.valsalia.global;

/**
 * Row numbers held as set bits in int words (see BitUtil), with a cached count of set bits
 * (cardinality, -1 when unknown) that its cursor resets whenever it changes the bits.
 */
public class RowBitmap implements RowFilter {
	private int[] words;
	private int cardinality = -1;

	public RowBitmap() {
		this.words = new int[1];
	}

	/** An empty bitmap with room for that many words of rows. */
	public RowBitmap(int words) {
		this.words = new int[Math.max(1, words)];
	}

	/** A copy, so a shared bitmap can be changed without touching the original. */
	public RowBitmap(RowBitmap other) {
		this.words = other.words.clone();
		this.cardinality = other.cardinality;
	}

	public int[] words() {
		return this.words;
	}

	public void set(int row) {
		int w = row >>> 5;
		if (w >= this.words.length)
			this.words = java.util.Arrays.copyOf(this.words, Math.max(w + 1, this.words.length * 2));
		this.words[w] |= 1 << (row & 31);
	}

	/** Sets the rows from, from + 1, ... to. */
	public void setRange(int from, int to) {
		for (int row = from; row <= to; row++)
			set(row);
		this.cardinality = -1;
	}

	public void clear(int row) {
		int w = row >>> 5;
		if (w < this.words.length)
			this.words[w] &= ~(1 << (row & 31));
	}

	@Override
	public boolean contains(int row) {
		return BitUtil.getBit(this.words, row) == 1;
	}

	/** Highest set bit + 1; 0 when none is set. */
	public int length() {
		for (int w = this.words.length - 1; w >= 0; w--)
			if (this.words[w] != 0)
				return (w << 5) + 32 - Integer.numberOfLeadingZeros(this.words[w]);
		return 0;
	}

	/** Number of set bits, counted now. */
	public int count() {
		int n = 0;
		for (int w : this.words)
			n += Integer.bitCount(w);
		return n;
	}

	/** Number of set bits: the cached value, counted once when unknown. */
	public int cardinality() {
		if (this.cardinality < 0)
			this.cardinality = count();
		return this.cardinality;
	}

	public void setCardinality(int cardinality) {
		this.cardinality = cardinality;
	}

	/** A new bitmap of the rows in both. */
	public static RowBitmap and(RowBitmap l, RowBitmap r) {
		RowBitmap result = new RowBitmap(l);
		for (int w = 0; w < result.words.length; w++)
			result.words[w] &= w < r.words.length ? r.words[w] : 0;
		result.cardinality = -1;
		return result;
	}

	/** A new bitmap of l's rows that the filter holds. */
	public static RowBitmap and(RowBitmap l, RowFilter r) {
		RowBitmap result = new RowBitmap(l);
		for (int row = l.length() - 1; row >= 0; row--)
			if (l.contains(row) && !r.contains(row))
				result.clear(row);
		result.cardinality = -1;
		return result;
	}
}
