package com.valsalia.global;

import java.util.Arrays;

/**
 * A growable byte buffer that encoders fill: reserveBytes hands out the buffer itself, to be
 * filled from index 0, and setSize then says how many bytes it holds; append and write add
 * bytes at the end. It takes the lines WriteContext.readLineTo copies out.
 */
public class ByteWriter implements ByteOutput {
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

    public void append(byte b) {
        if (size + 1 > bytes.length)
            reserveBytes(Math.max(size + 1, bytes.length * 2));
        bytes[size++] = b;
    }

    public void write(byte[] b) {
        if (size + b.length > bytes.length)
            reserveBytes(Math.max(size + b.length, bytes.length * 2));
        System.arraycopy(b, 0, bytes, size, b.length);
        size += b.length;
    }

    @Override
    public void write(byte[] b, int offset, int length) {
        if (size + length > bytes.length)
            reserveBytes(Math.max(size + length, bytes.length * 2));
        System.arraycopy(b, offset, bytes, size, length);
        size += length;
    }

    /** How many bytes it holds. */
    public int size() {
        return size;
    }

    /** The bytes it holds. */
    public byte[] toByteArray() {
        return Arrays.copyOf(bytes, size);
    }
}
