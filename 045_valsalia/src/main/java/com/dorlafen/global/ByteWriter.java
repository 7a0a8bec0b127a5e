package com.dorlafen.global;

/**
 * The growing little-endian byte buffer ByteArrayWriter, under the name its callers use.
 */
public class ByteWriter extends ByteArrayWriter {

    public ByteWriter() {
    }

    public ByteWriter(int capacity) {
        super(capacity);
    }
}
