package com.valsalia.global;

/**
 * A set of row positions held as a bitmap, 32 bits an int, lowest bit first (as IntArrays.getBit
 * reads it). length is one past the highest position the list covers. The number of set bits is
 * kept once counted; setCount(-1) drops it and setCount(n) stores a count found by a caller.
 */
public class PositionList {
    private int[] bits;
    private int length;
    private int count;

    private PositionList(int length) {
        this.bits = new int[(length + 31) >>> 5];
        this.length = length;
        this.count = 0;
    }

    public PositionList(PositionList source) {
        this.bits = source.bits.clone();
        this.length = source.length;
        this.count = source.count;
    }

    /** The rows in the list. */
    public int size() {
        return count();
    }

    public int count() {
        if (count < 0) {
            int n = 0;
            for (int i = 0; i < bits.length; i++) {
                n += Integer.bitCount(bits[i]);
            }
            count = n;
        }
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int length() {
        return length;
    }

    public int[] bits() {
        return bits;
    }

    public void set(int position) {
        if (position >= length) {
            int words = (position + 32) >>> 5;
            if (words > bits.length) {
                int[] grown = new int[Math.max(words, bits.length * 2)];
                System.arraycopy(bits, 0, grown, 0, bits.length);
                bits = grown;
            }
            length = position + 1;
        }
        bits[position >>> 5] |= 1 << (position & 31);
    }

    public void clear(int position) {
        if (position >= 0 && position < length) {
            bits[position >>> 5] &= ~(1 << (position & 31));
        }
    }

    public static PositionList intersect(PositionList a, PositionList b) {
        PositionList r = new PositionList(Math.min(a.length, b.length));
        for (int i = 0; i < r.bits.length; i++) {
            r.bits[i] = a.bits[i] & b.bits[i];
        }
        r.count = -1;
        return r;
    }

    /** The positions of a that the sequence also holds. */
    public static PositionList intersectWithSet(PositionList a, IntSequence set) {
        PositionList r = new PositionList(a.length);
        for (int i = 0, n = set.size(); i < n; i++) {
            int position = set.get(i);
            if (position >= 0 && position < a.length && IntArrays.getBit(a.bits, position) == 1) {
                r.bits[position >>> 5] |= 1 << (position & 31);
            }
        }
        r.count = -1;
        return r;
    }

    /** The set positions in ascending order. */
    public IntList toIntList() {
        IntList list = new IntList(count());
        for (int i = 0; i < length; i++) {
            if (IntArrays.getBit(bits, i) == 1) {
                list.add(i);
            }
        }
        return list;
    }

    /** One int a position, 1 where the position is set, as IntList.select reads it. */
    public int[] toArray() {
        int[] flags = new int[length];
        for (int i = 0; i < length; i++) {
            flags[i] = IntArrays.getBit(bits, i);
        }
        return flags;
    }
}
