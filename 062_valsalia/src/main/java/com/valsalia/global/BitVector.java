/*
 * Keeps a growable set of non-negative ints as bits packed 32 to an int word, with the word and
 * bit work done by BitOps. Every method that changes bits resets a cached set-bit count, and
 * cardinality recomputes it when asked. Setting or clearing a bit past the current words grows the
 * array to fit. As an IntSink, add sets a bit; and, xor and withoutIndices build new vectors.
 */
package com.valsalia.global;

public class BitVector implements IntSink {
    int[] bits;
    /**
     * Set-bit count, or -1 when unknown.
     */
    int cachedCardinality;

    public int[] getBits() {
        return this.bits;
    }

    public BitVector(int bitCount) {
        this.cachedCardinality = -1;
        // One word per 32 bits plus one more. Example: 64 bits gives 3 words and a capacity of 96,
        // and 0 bits still gives one word.
        this.bits = new int[(bitCount >>> 5) + 1];
    }

    public BitVector(int[] bits) {
        this.cachedCardinality = -1;
        // The array is kept as given, not copied, so the caller and this vector share it.
        this.bits = bits;
    }

    public BitVector(BitVector other) {
        this.cachedCardinality = -1;
        int length = other.bits.length;
        this.bits = new int[length];
        System.arraycopy(other.bits, 0, this.bits, 0, length);
    }

    public int getCapacity() {
        return this.bits.length << 5;
    }

    public int getWordCount() {
        return this.cachedCardinality < 0 ? this.bits.length : this.cachedCardinality;
    }

    public int cardinality() {
        if (this.cachedCardinality < 0)
            this.cachedCardinality = BitOps.cardinality(this.bits);
        return this.cachedCardinality;
    }

    /**
     * Stores the count without checking it against the bits; the next change to the bits resets
     * it.
     */
    public void setCardinality(int cardinality) {
        this.cachedCardinality = cardinality;
    }

    public void addAll(IntArrayList values) {
        // Each value goes through set, so a value past the capacity grows the array.
        for (int i = 0; i < values.getSize(); i++)
            set(values.get(i));
    }

    public void or(BitVector other) {
        this.cachedCardinality = -1;
        BitOps.or(this.bits, other.bits);
    }

    /** The set bits in order, as a list. */
    public IntArrayList toIntList() {
        IntArrayList list = new IntArrayList(cardinality());
        collectInto(list);
        return list;
    }

    public void collectInto(IntArrayList target) {
        // Scans every bit position up to the capacity, so the cost follows the array length, not
        // the number of set bits; values come out in ascending order.
        for (int i = 0, capacity = getCapacity(); i < capacity; i++)
            if (BitOps.getBit(this.bits, i) == 1)
                target.add(i);
    }

    // Passes only the first set bit to the sink.
    public void forEachSetBit(IntSink sink) {
        for (int i = 0, capacity = getCapacity(); i < capacity; i++)
            if (BitOps.getBit(this.bits, i) == 1) {
                sink.add(i);
                return;
            }
    }

    public int firstSetBit() {
        for (int i = 0, capacity = getCapacity(); i < capacity; i++)
            if (BitOps.getBit(this.bits, i) == 1)
                return i;
        // Integer.MIN_VALUE signals that no bit is set.
        return Integer.MIN_VALUE;
    }

    public void addFirst(IntArrayList values) {
        if (values.getSize() > 0)
            set(values.get(0));
    }

    /**
     * As set: this is how an IntSink is filled.
     */
    public void add(int bit) {
        set(bit);
    }

    public void set(int bit) {
        this.cachedCardinality = -1;
        try {
            BitOps.setBit(this.bits, bit);
        } catch (ArrayIndexOutOfBoundsException e) {
            // A negative bit is dropped without growing the array. A non-negative one grows it to
            // exactly (bit >>> 5) + 1 words, keeps the old words, and retries. Example: 2 words
            // and bit 100 give 4 words.
            if (bit >= 0) {
                int[] grown = new int[(bit >>> 5) + 1];
                System.arraycopy(this.bits, 0, grown, 0, this.bits.length);
                this.bits = grown;
                BitOps.setBit(this.bits, bit);
            }
        }
    }

    public void clear(int bit) {
        this.cachedCardinality = -1;
        try {
            BitOps.clearBit(this.bits, bit);
        } catch (ArrayIndexOutOfBoundsException e) {
            if (bit >= 0) {
                int[] grown = new int[(bit >>> 5) + 1];
                System.arraycopy(this.bits, 0, grown, 0, this.bits.length);
                this.bits = grown;
                BitOps.clearBit(this.bits, bit);
            }
        }
    }

    public static final BitVector and(BitVector left, BitVector right) {
        return new BitVector(BitOps.and(left.bits, right.bits));
    }

    public static final BitVector xor(BitVector left, BitVector right) {
        return new BitVector(BitOps.xor(left.bits, right.bits));
    }

    public static final BitVector withoutIndices(BitVector vector, IntSequence indices) {
        // Starts from an all-zero array with as many words as vector and calls BitOps.clearIndex
        // for each index, last to first; the result is a new vector over that array.
        int[] result = new int[vector.bits.length];
        int[] source = vector.bits;
        for (int size = indices.getSize() - 1; size >= 0; size += -1)
            BitOps.clearIndex(result, source, indices.get(size));
        return new BitVector(result);
    }
}
