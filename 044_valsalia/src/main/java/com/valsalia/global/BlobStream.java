/*
 * Keeps a list of ints beside the bytes handed to ByteArrayValue, starting with the constructor's
 * size argument. The static helpers copy such a list from either a ByteSequence or a BlobStream
 * into a caller's IntList.
 */
package com.valsalia.global;

public class BlobStream extends ByteArrayValue {
    
    IntList buffer = new IntList(16);
    
    public BlobStream(byte[] histogram, int size) {
        super(histogram);
        this.buffer.add(size);
    }
    
    public void add(int index) {
        this.buffer.add(index);
    }

    public void resize(int index) {
        this.buffer.removeValue(index);
    }

    /**
     * A ByteSequence gives the indexes of set bits in its buffer. Any other value is cast to
     * BlobStream, so any other subclass throws ClassCastException.
     */
    public static final void copyInto(IntList buffer, ByteArrayValue value) {
        if (value instanceof ByteSequence) {
            ((ByteSequence)value).buffer.collectSetBits(buffer);
        } else {
            buffer.addAll(((BlobStream)value).buffer);
        }
    }
    
    public static final void appendTo(IntList buffer, ByteArrayValue value) {
        if (value instanceof ByteSequence) {
            buffer.addAll(((ByteSequence)value).buffer);
        } else {
            buffer.addAll(((BlobStream)value).buffer);
        }
    }
}
