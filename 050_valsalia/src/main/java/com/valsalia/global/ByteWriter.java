package com.valsalia.global;

import java.util.Arrays;

/**
 * A growable byte buffer that encoders fill: reserveBytes hands out the buffer itself, to be
 * filled from index 0, and setSize then says how many bytes it holds.
 */
public class ByteWriter {
    private byte[] bytes;
    private int size;

    public ByteWriter(int capacity) {
        bytes = new byte[Math.max(capacity, 1)];
    }

    /** Makes room for capacity bytes and returns the buffer. */
    public byte[] reserveBytes(int capacity) {
        if (capacity > bytes.length)
            bytes = Arrays.copyOf(bytes, capacity);
        return bytes;
    }

    public void setSize(int size) {
        reserveBytes(size);
        this.size = size;
    }
}
