package com.valsalia.global;

public class BitVector implements IntSink {
    int[] bits;
    int cachedCardinality;

    public int[] getBits() {
        return this.bits;
    }

    public BitVector(int i) {
        this.cachedCardinality = -1;
        this.bits = new int[(i >>> '\u0005') + 1];
    }

    public BitVector(int[] iArr) {
        this.cachedCardinality = -1;
        this.bits = iArr;
    }

    public BitVector(BitVector bitVector) {
        this.cachedCardinality = -1;
        int length = bitVector.bits.length;
        this.bits = new int[length];
        System.arraycopy(bitVector.bits, 0, this.bits, 0, length);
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

    public void setCardinality(int i) {
        this.cachedCardinality = i;
    }

    public void addAll(IntArrayList intArrayList) {
        for (int i = 0; i < intArrayList.getSize(); i++)
            set(intArrayList.get(i));
    }

    public void or(BitVector bitVector) {
        this.cachedCardinality = -1;
        BitOps.or(this.bits, bitVector.bits);
    }

    /** The set bits in order, as a list. */
    public IntArrayList toIntList() {
        IntArrayList list = new IntArrayList(cardinality());
        collectInto(list);
        return list;
    }

    public void collectInto(IntArrayList intArrayList) {
        for (int i = 0, capacity = getCapacity(); i < capacity; i++)
            if (BitOps.getBit(this.bits, i) == 1)
                intArrayList.add(i);
    }

    // Passes only the first set bit to the sink.
    public void forEachSetBit(IntSink intSink) {
        for (int i = 0, capacity = getCapacity(); i < capacity; i++)
            if (BitOps.getBit(this.bits, i) == 1) {
                intSink.add(i);
                return;
            }
    }

    public int firstSetBit() {
        for (int i = 0, capacity = getCapacity(); i < capacity; i++)
            if (BitOps.getBit(this.bits, i) == 1)
                return i;
        return Integer.MIN_VALUE;
    }

    public void addFirst(IntArrayList intArrayList) {
        if (intArrayList.getSize() > 0)
            set(intArrayList.get(0));
    }

    /**
     * As set: this is how an IntSink is filled.
     */
    public void add(int i) {
        set(i);
    }

    public void set(int i) {
        this.cachedCardinality = -1;
        try {
            BitOps.setBit(this.bits, i);
        } catch (ArrayIndexOutOfBoundsException e) {
            if (i >= 0) {
                int[] iArr = new int[(i >>> 5) + 1];
                System.arraycopy(this.bits, 0, iArr, 0, this.bits.length);
                this.bits = iArr;
                BitOps.setBit(this.bits, i);
            }
        }
    }

    public void clear(int i) {
        this.cachedCardinality = -1;
        try {
            BitOps.clearBit(this.bits, i);
        } catch (ArrayIndexOutOfBoundsException e) {
            if (i >= 0) {
                int[] iArr = new int[(i >>> 5) + 1];
                System.arraycopy(this.bits, 0, iArr, 0, this.bits.length);
                this.bits = iArr;
                BitOps.clearBit(this.bits, i);
            }
        }
    }

    public static final BitVector and(BitVector bitVector, BitVector bitVector2) {
        return new BitVector(BitOps.and(bitVector.bits, bitVector2.bits));
    }

    public static final BitVector xor(BitVector bitVector, BitVector bitVector2) {
        return new BitVector(BitOps.xor(bitVector.bits, bitVector2.bits));
    }

    public static final BitVector withoutIndices(BitVector bitVector, IntSequence intSequence) {
        int[] iArr = new int[bitVector.bits.length];
        int[] iArr2 = bitVector.bits;
        for (int size = intSequence.getSize() - 1; size >= 0; size += -1)
            BitOps.clearIndex(iArr, iArr2, intSequence.get(size));
        return new BitVector(iArr);
    }
}
