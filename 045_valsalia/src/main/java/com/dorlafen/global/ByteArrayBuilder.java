package com.dorlafen.global;

/**
 * The growing little-endian byte buffer ByteArrayWriter, under the name its callers use.
 */
public class ByteArrayBuilder extends ByteArrayWriter {

    public ByteArrayBuilder() {
    }

    public ByteArrayBuilder(int capacity) {
        super(capacity);
    }
}
