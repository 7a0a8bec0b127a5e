package com.valsalia.global;

/**
 * A bitmap held in an array of 32-bit words.
 */
public class BitArray implements Container {

    int[] words;
    int        cachedCardinality = -1;

    public int[] getWords() { return words; }

    /**
     * Initial all bits zero.
     */
    public BitArray(int bitLength) {
        // Always one word more than bitLength / 32, so 64 bits take 3 words and 0 bits take 1.
        words = new int[(bitLength >>> 5) + 1];
    }

    /**
     * Wraps an integer array containing the bits. Doesn't copy the array.
     */
    public BitArray(int[] words) {
        // The array is shared, so later writes through either reference show in both.
        this.words = words;
    }

    /**
     * Puts a copy of the another bit array in this one.
     */
    public BitArray(BitArray other) {
        int copyLength = other.words.length;
        this.words = new int[copyLength];
        System.arraycopy(other.words, 0, words, 0, copyLength);
    }

    public int bitLength() {
        return words.length << 5;
    }

    public int wordCount() {
        return words.length;
    }

    /**
     * The count is computed once and then kept until setCardinality replaces it; add, clearBit and
     * orWith leave it as it is.
     */
    public int cardinality() {
        if (cachedCardinality < 0) {
            cachedCardinality = BitOps.countBits(words);
        }
        return cachedCardinality;
    }
    
    public void setCardinality(int cardinality) {
        cachedCardinality = cardinality;
    }

    public void setBitsFrom(IntList buffer) {
        for (int i = 0; i < buffer.size(); ++i) {
            add(buffer.get(i));
        }
    }

    public void orWith(BitArray other) {
        BitOps.orInto(words, other.words);
    }

    /**
     * Adds the index of every set bit to the buffer.
     */
    public void collectSetBits(IntList buffer) {
        // Indexes are added in ascending order, and every bit up to words.length * 32 is scanned.
        final int endBit = bitLength();
        for (int i = 0; i < endBit; ++i) {
            if (BitOps.getBit(words, i) == 1) {
                buffer.add(i);
            }
        }
    }

    /**
     * Adds only the lowest set bit, and nothing if no bit is set.
     */
    public void visitFirstSet(Container target) {
        final int endBit = bitLength();
        for (int i = 0; i < endBit; ++i) {
            if (BitOps.getBit(words, i) == 1) {
                target.add(i);
                return;
            }
        }
    }

    // Sets the bit, growing the word array when the index lies beyond it.
    public void add(int index) {
        // Growth is exact: setting bit 100 in a 1-word array leaves 4 words. A negative index
        // changes nothing.
        try {
            BitOps.setBit(words, index);
        } catch (ArrayIndexOutOfBoundsException ex) {
            if (index >= 0) {
                int[] growth = new int[(index >>> 5) + 1];
                System.arraycopy(this.words, 0, growth, 0, this.words.length);
                this.words = growth;
                BitOps.setBit(words, index);
            }
        }
    }

    /** Sets the bits that other has set. */
    public void copyFrom(BitArray other) {
        orWith(other);
    }

    /** Sets the bit of each row number in the list. */
    public void copyFrom(IntList list) {
        setBitsFrom(list);
    }

    /** The set bits' indexes, ascending. */
    public IntList toIntList() {
        IntList list = new IntList(cardinality());
        collectSetBits(list);
        return list;
    }

    public void clearBit(int index) {
        try {
            BitOps.clearBit(words, index);
        } catch (ArrayIndexOutOfBoundsException ex) {
            if (index >= 0) {
                int[] growth = new int[(index >>> 5) + 1];
                System.arraycopy(this.words, 0, growth, 0, this.words.length);
                this.words = growth;
                BitOps.clearBit(words, index);
            }
        }
    }

    public static final BitArray intersect(BitArray left, BitArray right) {
        return new BitArray(BitOps.and(left.words, right.words));
    }

    public static final BitArray union(BitArray left, BitArray right) {
        return new BitArray(BitOps.or(left.words, right.words));
    }

    /**
     * Builds a new bit array from the source bits at the positions listed
     * in the map.
     */
    public static final BitArray remapped(BitArray source, IndexedCollection map) {
        // The result has as many words as the source, whatever the map holds.
        int[] data = new int[source.words.length];
        for (int i = map.size() - 1; i >= 0; --i) {
            BitOps.remapBit(data, source.words, map.get(i));
        }
        return new BitArray(data);
    }
}
