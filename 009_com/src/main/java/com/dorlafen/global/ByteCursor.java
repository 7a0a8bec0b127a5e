package com.dorlafen.global;

/**
 * A read position in a byte array. Reading a byte takes the position and moves it on one
 * (position, index and next do the same); advance takes it and moves it on by a length; skip
 * steps back one byte, so a tag already read can be read again; limit and setIndex look at and
 * set the position without moving it.
 */
public class ByteCursor {
    private int pos;

    public ByteCursor() {
        this(0);
    }

    public ByteCursor(int pos) {
        this.pos = pos;
    }

    public int position() {
        return pos++;
    }

    public int index() {
        return pos++;
    }

    public int next() {
        return pos++;
    }

    public int advance(int length) {
        int start = pos;
        pos += length;
        return start;
    }

    public void skip() {
        pos--;
    }

    public int limit() {
        return pos;
    }

    public void setIndex(int index) {
        pos = index;
    }
}
