package com.valsalia.global;

public class ByteSequence extends ByteArrayValue {
    BitArray buffer;

    /**
     * i sets the bit capacity, and each int in the stream's list becomes a set bit.
     */
    public ByteSequence(BlobStream blobStream, int i) {
        super(blobStream.data);
        this.buffer = new BitArray(i);
        IntList intList = blobStream.buffer;
        for (int size = intList.size() - 1; size >= 0; size--) {
            this.buffer.add(intList.get(size));
        }
    }

    public ByteSequence(byte b, int i, int i2) {
        super(new byte[]{b});
        this.buffer = new BitArray(i2);
        this.buffer.add(i);
    }

    public void add(int i) {
        this.buffer.add(i);
    }

    public void resize(int i) {
        this.buffer.clearBit(i);
    }

    /**
     * Anything that is not a ByteSequence is cast to BlobStream, so only those two kinds may be
     * passed.
     */
    public static final void appendBlock(BitArray bitArray, ByteArrayValue byteArrayValue) {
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
