package com.valsalia.global;

import com.dorlafen.global.LongCollection;
import com.dorlafen.global.LongList;

/**
 * A bitmap of row ids: bit n (word n >>> 5, bit n & 31, as BitUtil.getBit reads it) is set when
 * row n is in the set. It remembers the number of set bits once counted (setIndex; -1 when not
 * known).
 */
public class BitArray implements LongCollection {
    private int[] words;
    private long count = -1;

    /** An empty bitmap for row ids up to SIZE. */
    public BitArray(long size) {
        words = new int[(int) (size >>> 5) + 1];
        count = 0;
    }

    /** A copy of OTHER. */
    public BitArray(BitArray other) {
        words = other.words.clone();
        count = other.count;
    }

    private BitArray(int[] words) {
        this.words = words;
    }

    /** The words of the bitmap. */
    public int[] words() {
        return words;
    }

    /** The number of bits the words hold. */
    public int physicalLength() {
        return words.length << 5;
    }

    /** One more than the highest set bit, 0 when none is set. */
    public long length() {
        for (int w = words.length - 1; w >= 0; w--) {
            if (words[w] != 0) {
                return ((long) w << 5) + 32 - Integer.numberOfLeadingZeros(words[w]);
            }
        }
        return 0;
    }

    /** The number of set bits. */
    public long cardinality() {
        if (count < 0) {
            long n = 0;
            for (int w : words) {
                n += Integer.bitCount(w);
            }
            count = n;
        }
        return count;
    }

    /** Records COUNT as the number of set bits; -1 when a change makes it unknown. */
    public void setIndex(long count) {
        this.count = count;
    }

    /** Sets bit VALUE, growing the words as needed. */
    public void add(long value) {
        int w = (int) (value >>> 5);
        if (w >= words.length) {
            int[] grown = new int[Math.max(w + 1, words.length << 1)];
            System.arraycopy(words, 0, grown, 0, words.length);
            words = grown;
        }
        if ((words[w] & (1 << (value & 31))) == 0) {
            words[w] |= 1 << (value & 31);
            if (count >= 0) {
                count++;
            }
        }
    }

    /** Takes row BIT out of the set: clears the bit (a cursor's remove and replace). */
    public void setBit(int bit) {
        int w = bit >>> 5;
        if (w < words.length && (words[w] & (1 << (bit & 31))) != 0) {
            words[w] &= ~(1 << (bit & 31));
            if (count >= 0) {
                count--;
            }
        }
    }

    public long getCount() {
        return cardinality();
    }

    /** The NTH (0-based) set bit in ascending order, -1 past the last. */
    public long get(long nth) {
        long seen = 0;
        for (int w = 0; w < words.length; w++) {
            int c = Integer.bitCount(words[w]);
            if (seen + c > nth) {
                int word = words[w];
                for (int b = 0; b < 32; b++) {
                    if ((word & (1 << b)) != 0 && seen++ == nth) {
                        return ((long) w << 5) + b;
                    }
                }
            }
            seen += c;
        }
        return -1;
    }

    /** The set bits as row ids in ascending order. */
    public LongList toLongList() {
        LongList list = new LongList(cardinality());
        for (int w = 0; w < words.length; w++) {
            for (int word = words[w]; word != 0; word &= word - 1) {
                list.add(((long) w << 5) + Integer.numberOfTrailingZeros(word));
            }
        }
        return list;
    }

    /** Rows in either bitmap. */
    public static BitArray union(BitArray a, BitArray b) {
        int[] r = new int[Math.max(a.words.length, b.words.length)];
        for (int i = 0; i < r.length; i++) {
            r[i] = (i < a.words.length ? a.words[i] : 0) | (i < b.words.length ? b.words[i] : 0);
        }
        return new BitArray(r);
    }

    /** Rows in both bitmaps. */
    public static BitArray intersect(BitArray a, BitArray b) {
        int[] r = new int[Math.min(a.words.length, b.words.length)];
        for (int i = 0; i < r.length; i++) {
            r[i] = a.words[i] & b.words[i];
        }
        return new BitArray(r);
    }
}
