package com.dorlafen.global;

/**
 * Growing byte buffer.
 */
public class ByteArrayOut extends java.io.ByteArrayOutputStream {

    public ByteArrayOut(int capacity) {
        super(capacity);
    }
}
