package com.dorlafen.global;

/**
 * A set of row ids as bits: bit n stands for row id n. The count of set bits is kept when known;
 * -1 means it must be counted again.
 */
public class Bitmap implements IdSet, java.io.Serializable {
    private int[] bits;
    private long length;
    private long count;

    /** A bitmap for ids below the given length. */
    public Bitmap(long length) {
        this.length = length;
        this.bits = new int[(int) ((length + 31) >> 5) + 1];
    }

    public Bitmap(Bitmap other) {
        this.length = other.length;
        this.bits = other.bits.clone();
        this.count = other.count;
    }

    /** The bits, 32 ids an int, lowest id in the lowest bit. */
    public final int[] words() {
        return bits;
    }

    public final long bitLength() {
        return length;
    }

    public final long getSize() {
        return length;
    }

    public final long getCount() {
        if (count < 0) {
            long n = 0;
            for (int i = 0; i < bits.length; i++) {
                n += Integer.bitCount(bits[i]);
            }
            count = n;
        }
        return count;
    }

    public final void setCount(long count) {
        this.count = count;
    }

    public final boolean get(long id) {
        return id >= 0 && (id >> 5) < bits.length && (bits[(int) (id >> 5)] & (1 << (id & 31))) != 0;
    }

    public final void set(long id) {
        if ((id >> 5) >= bits.length) {
            int[] n = new int[(int) (id >> 5) + 1];
            System.arraycopy(bits, 0, n, 0, bits.length);
            bits = n;
        }
        if (id >= length) {
            length = id + 1;
        }
        if (!get(id)) {
            bits[(int) (id >> 5)] |= 1 << (id & 31);
            if (count >= 0) {
                count++;
            }
        }
    }

    public final void setIndex(int id) {
        set(id);
    }

    public final void add(long id) {
        set(id);
    }

    /** The set ids, ascending. */
    public final LongList toSet() {
        LongList r = new LongList((int) Math.min(getCount(), Integer.MAX_VALUE - 8));
        for (long i = 0; i < length; i++) {
            if (get(i)) {
                r.add(i);
            }
        }
        return r;
    }

    public final LongList toBitmap() {
        return toSet();
    }

    /** The ids set in both. */
    public static Bitmap intersect(Bitmap a, Bitmap b) {
        Bitmap r = new Bitmap(Math.min(a.length, b.length));
        for (int i = 0; i < r.bits.length && i < a.bits.length && i < b.bits.length; i++) {
            r.bits[i] = a.bits[i] & b.bits[i];
        }
        r.count = -1;
        return r;
    }

    /** The ids set in the bitmap that fall within the ranges. */
    public static Bitmap intersectWith(Bitmap a, com.valsalia.sql.RangeList ranges) {
        Bitmap r = new Bitmap(a.length);
        for (long i = 0; i < ranges.getCount(); i++) {
            long id = ranges.selectValue(i);
            if (a.get(id)) {
                r.set(id);
            }
        }
        return r;
    }
}
