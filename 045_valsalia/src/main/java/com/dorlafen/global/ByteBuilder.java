package com.dorlafen.global;

/**
 * The growing little-endian byte buffer ByteArrayWriter, under the name its callers use.
 */
public class ByteBuilder extends ByteArrayWriter {

    public ByteBuilder() {
    }

    public ByteBuilder(int capacity) {
        super(capacity);
    }
}
