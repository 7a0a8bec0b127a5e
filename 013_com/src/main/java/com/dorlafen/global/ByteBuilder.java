package com.dorlafen.global;

/**
 * A growable byte array written at its end.
 */
public class ByteBuilder {
    private byte[] bytes;
    private int size;

    public ByteBuilder(int capacity) {
        bytes = new byte[Math.max(capacity, 16)];
    }

    /** The bytes, with room for at least capacity of them. */
    public byte[] reserve(int capacity) {
        if (capacity > bytes.length) {
            byte[] grown = new byte[Math.max(bytes.length * 2, capacity)];
            System.arraycopy(bytes, 0, grown, 0, size);
            bytes = grown;
        }
        return bytes;
    }

    public int size() {
        return size;
    }

    public void setSize(int size) {
        reserve(size);
        this.size = size;
    }

    public void reset() {
        size = 0;
    }

    public void write(byte[] b) {
        write(b, 0, b.length);
    }

    public void write(byte[] b, int offset, int length) {
        reserve(size + length);
        System.arraycopy(b, offset, bytes, size, length);
        size += length;
    }

    public void writeByte(byte b) {
        reserve(size + 1);
        bytes[size++] = b;
    }

    /** Inserts count copies of value at position, moving what follows. */
    public void fill(int position, int count, byte value) {
        reserve(size + count);
        System.arraycopy(bytes, position, bytes, position + count, size - position);
        java.util.Arrays.fill(bytes, position, position + count, value);
        size += count;
    }
}
