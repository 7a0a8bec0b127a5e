/*
 * ByteSequence pairs a byte array, passed up to ByteArrayValue, with a BitArray of set positions.
 * Its constructors fill that BitArray either from the int list of a BlobStream or from one index.
 * The static helpers merge or copy those bits into a caller's BitArray, picking the source field
 * by the runtime type of the value.
 */
package com.valsalia.global;

public class ByteSequence extends ByteArrayValue {
    BitArray buffer;

    /**
     * bitLength sets the bit capacity, and each int in the stream's list becomes a set bit.
     */
    public ByteSequence(BlobStream blobStream, int bitLength) {
        super(blobStream.data);
        this.buffer = new BitArray(bitLength);
        IntList intList = blobStream.buffer;
        // Walks the list from the last entry down to index 0, handing each int to the BitArray's
        // add.
        for (int size = intList.size() - 1; size >= 0; size--) {
            this.buffer.add(intList.get(size));
        }
    }

    public ByteSequence(byte b, int index, int bitLength) {
        super(new byte[]{b});
        this.buffer = new BitArray(bitLength);
        this.buffer.add(index);
    }

    public void add(int index) {
        this.buffer.add(index);
    }

    /**
     * Only calls clearBit on the bit buffer with the given index; nothing in this method changes
     * the buffer's size.
     */
    public void resize(int index) {
        this.buffer.clearBit(index);
    }

    public static final void appendBlock(BitArray bitArray, ByteArrayValue byteArrayValue) {
        // Any value that is not a ByteSequence is cast to BlobStream, so another ByteArrayValue
        // subclass would throw ClassCastException here and in appendBlockCopy.
        if (byteArrayValue instanceof ByteSequence) {
            bitArray.orWith(((ByteSequence) byteArrayValue).buffer);
        } else {
            bitArray.setBitsFrom(((BlobStream) byteArrayValue).buffer);
        }
    }

    public static final void appendBlockCopy(BitArray bitArray, ByteArrayValue byteArrayValue) {
        if (byteArrayValue instanceof ByteSequence) {
            bitArray.copyFrom(((ByteSequence) byteArrayValue).buffer);
        } else {
            bitArray.copyFrom(((BlobStream) byteArrayValue).buffer);
        }
    }
}
