package com.valsalia.global;

/**
 * Set of row numbers held as bits (bit i is word i/32, bit i%32), with a cached count of the
 * marked rows (-1 = count again) and a position.
 */
public class Bitmap implements RowCollection {
    private int[] words;
    private int count = -1;
    private int position;

    public Bitmap(int[] words) {
        this.words = words;
    }

    /** Copy of another bitmap (its bits, count and position). */
    public Bitmap(Bitmap other) {
        this.words = other.words.clone();
        this.count = other.count;
        this.position = other.position;
    }

    /** Number of bits the bitmap holds. */
    public int getSize() {
        return words.length * 32;
    }

    public int[] getWords() {
        return words;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setBit(int bit) {
        int w = bit >>> 5;
        if (w >= words.length) {
            words = java.util.Arrays.copyOf(words, w + 1);
        }
        words[w] |= 1 << (bit & 31);
        count = -1;
    }

    /** Number of marked rows; counted again when the count is -1. */
    public int cardinality() {
        if (count < 0) {
            int n = 0;
            for (int w : words) {
                n += Integer.bitCount(w);
            }
            count = n;
        }
        return count;
    }

    /** Index of the highest marked bit plus one, 0 when none is marked. */
    public int length() {
        for (int w = words.length - 1; w >= 0; w--) {
            if (words[w] != 0) {
                return w * 32 + 32 - Integer.numberOfLeadingZeros(words[w]);
            }
        }
        return 0;
    }

    public static Bitmap intersect(Bitmap one, Bitmap another) {
        int[] r = new int[Math.min(one.words.length, another.words.length)];
        for (int i = 0; i < r.length; i++) {
            r[i] = one.words[i] & another.words[i];
        }
        return new Bitmap(r);
    }

    /** The marked rows of the bitmap that are also in the set. */
    public static Bitmap intersectWith(Bitmap bitmap, IntSet set) {
        Bitmap r = new Bitmap(new int[bitmap.words.length]);
        for (int i = 0; i < set.getSize(); i++) {
            int v = set.get(i);
            if (v >= 0 && IntArrayUtil.bitAt(bitmap.words, v) == 1) {
                r.setBit(v);
            }
        }
        return r;
    }
}
