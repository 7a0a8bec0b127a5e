package com.valsalia.sql;

public class ByteStreamBuffer extends ByteKey
{
    com.valsalia.global.IntList buffer;
    
    /**
     * The list is seeded with value as its first entry. add appends to it later.
     */
    public ByteStreamBuffer(final byte[] key, final int value) {
        super(key);
        this.buffer = new com.valsalia.global.IntList();
        this.buffer.add(value);
    }
    
    public void add(final int value) {
        this.buffer.add(value);
    }
    
    public void setLength(final int value) {
        this.buffer.removeValue(value);
    }
    
    /**
     * A byteKey that is neither a RowBufferWriter nor a ByteStreamBuffer fails with
     * ClassCastException.
     */
    public static final void copyInto(final com.valsalia.global.IntList list, final ByteKey byteKey) {
        if (byteKey instanceof RowBufferWriter) {
            ((RowBufferWriter)byteKey).buffer.emitFirst(list);
        }
        else {
            list.addAll(((ByteStreamBuffer)byteKey).buffer);
        }
    }
    
    /**
     * Same dispatch as copyInto, but this places the entries ahead of those already in list.
     */
    public static final void readInto(final com.valsalia.global.IntList list, final ByteKey byteKey) {
        if (byteKey instanceof RowBufferWriter) {
            ((RowBufferWriter)byteKey).buffer.insertInto((com.valsalia.global.IntSequence) list);
        }
        else {
            list.addFirstFrom(((ByteStreamBuffer)byteKey).buffer);
        }
    }
}
