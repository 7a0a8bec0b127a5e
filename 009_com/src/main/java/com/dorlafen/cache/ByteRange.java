/*
 * Holds a typed span of bytes, given as a start and a length, with a completion flag; the
 * two-argument constructor makes an incomplete '=' range.
 */
package com.dorlafen.cache;

public class ByteRange {
    byte type;
    long start;
    long length;
    boolean complete;

    public long getLength() {
        return length;
    }

    public boolean extendIfAdjacent(long start, long length2) {
        // Only '=' ranges grow, and only when the new span begins exactly at this end: start 10
        // and length 5 absorb start 15, but not start 16.
        if (type == (byte)'=' && this.start+length == start) {
            length += length2;
            return true;
        }
        return false;
    }

    public ByteRange(long start, long length) {
        this((byte)'=', start, length, false);
    }

    public ByteRange(byte type, long start, long length, boolean complete) {
        this.type = type;
        this.start = start;
        this.length = length;
        this.complete = complete;
    }
}
