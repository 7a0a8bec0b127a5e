package com.dorlafen.concurrent;

/**
 * length bytes of a source from offset. Plain ranges (kind 61) grow when the next range continues
 * them; a boundary range starts a new run for ByteRangeList.writeTo.
 */
public class ByteRange {
    final byte kind;
    final long offset;
    long length;
    final boolean boundary;

    public ByteRange(byte kind, long offset, long length, boolean boundary) {
        this.kind = kind;
        this.offset = offset;
        this.length = length;
        this.boundary = boundary;
    }

    public ByteRange(long offset, long length) {
        this((byte) 61, offset, length, false);
    }

    /** Takes in the range when it starts where this plain range ends. */
    public boolean tryExtend(long offset, long length) {
        if (kind != 61 || this.offset + this.length != offset) {
            return false;
        }
        this.length += length;
        return true;
    }
}
