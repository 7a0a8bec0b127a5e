package com.valsalia.global;

import java.io.ByteArrayOutputStream;

/**
 * Growable byte buffer.
 */
public class ByteBuffer extends ByteArrayOutputStream {
    public ByteBuffer() {
        super();
    }

    public ByteBuffer(int capacity) {
        super(capacity);
    }
}
