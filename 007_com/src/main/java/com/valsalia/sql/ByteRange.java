package com.valsalia.sql;

/** A field's place in a byte buffer: its offset and its length. */
public class ByteRange {
    public int offset;
    public int length;
}
