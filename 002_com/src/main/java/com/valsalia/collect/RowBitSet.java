package com.valsalia.collect;

/**
 * A set of row numbers as bits, as IndexCursor walks it: bit n set when row n is in the set. The
 * count of set bits is kept once known; setCardinality(-1) forgets it before the bits change.
 */
public class RowBitSet {
    private int[] words;
    private int cardinality;

    public RowBitSet() {
        words = new int[0];
        cardinality = 0;
    }

    public RowBitSet(RowBitSet other) {
        words = other.words.clone();
        cardinality = other.cardinality;
    }

    public int[] words() {
        return words;
    }

    public void set(int bit) {
        int w = bit >>> 5;
        if (w >= words.length) {
            int[] grown = new int[Math.max(w + 1, words.length * 2)];
            System.arraycopy(words, 0, grown, 0, words.length);
            words = grown;
        }
        words[w] |= 1 << (bit & 31);
    }

    public void clear(int bit) {
        int w = bit >>> 5;
        if (w < words.length)
            words[w] &= ~(1 << (bit & 31));
    }

    /** One more than the highest set bit; 0 when no bit is set. */
    public int length() {
        for (int w = words.length - 1; w >= 0; w--) {
            if (words[w] != 0)
                return (w << 5) + 32 - Integer.numberOfLeadingZeros(words[w]);
        }
        return 0;
    }

    public void setCardinality(int count) {
        cardinality = count;
    }

    /** The number of set bits, counted when not known. */
    public int cardinality() {
        if (cardinality < 0) {
            int n = 0;
            for (int w : words)
                n += Integer.bitCount(w);
            cardinality = n;
        }
        return cardinality;
    }

    /** The number of rows held. */
    public int size() {
        return cardinality();
    }

    /** The rows held, from low to high. */
    public IntList getRows() {
        IntList rows = new IntList(cardinality());
        for (int bit = 0, len = length(); bit < len; bit++) {
            if (IntArrays.bitAt(words, bit) == 1)
                rows.add(bit);
        }
        return rows;
    }

    /** The rows both sets hold. */
    public static RowBitSet combine(RowBitSet a, RowBitSet b) {
        RowBitSet r = new RowBitSet();
        r.words = new int[Math.min(a.words.length, b.words.length)];
        for (int w = 0; w < r.words.length; w++)
            r.words[w] = a.words[w] & b.words[w];
        r.cardinality = -1;
        return r;
    }

    /** The rows of a that b holds too. */
    public static RowBitSet combine(RowBitSet a, IntCollection b) {
        RowBitSet r = new RowBitSet();
        for (int i = 0; i < b.getSize(); i++) {
            if (IntArrays.bitAt(a.words, b.get(i)) == 1)
                r.set(b.get(i));
        }
        r.cardinality = -1;
        return r;
    }
}
