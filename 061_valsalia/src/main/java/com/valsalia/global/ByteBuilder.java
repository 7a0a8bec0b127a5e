package com.valsalia.global;

/**
 * A growing byte buffer that the text tables reuse for one line or value at a time: bytes are
 * written at its end, and size() of them are live from the start of the backing array.
 */
public class ByteBuilder {

    private byte[] data;
    private int size;

    public ByteBuilder(int initialCapacity) {
        data = new byte[Math.max(initialCapacity, 1)];
    }

    /**
     * Empties the buffer; the backing array is kept.
     */
    public void reset() {
        size = 0;
    }

    public int size() {
        return size;
    }

    /**
     * The backing array, grown to hold at least capacity bytes. The live bytes keep their place.
     */
    public byte[] buffer(int capacity) {
        ensureCapacity(capacity);
        return data;
    }

    public void append(byte b) {
        ensureCapacity(size + 1);
        data[size++] = b;
    }

    public void write(byte[] bytes) {
        write(bytes, 0, bytes.length);
    }

    public void write(byte[] bytes, int offset, int length) {
        ensureCapacity(size + length);
        System.arraycopy(bytes, offset, data, size, length);
        size += length;
    }

    public byte[] toByteArray() {
        byte[] result = new byte[size];
        System.arraycopy(data, 0, result, 0, size);
        return result;
    }

    private void ensureCapacity(int capacity) {
        if (capacity > data.length) {
            byte[] grown = new byte[Math.max(capacity, data.length * 2)];
            System.arraycopy(data, 0, grown, 0, size);
            data = grown;
        }
    }

    /** The text of the bytes held, in the charset (the platform's when null). */
    public String decode(String charset) {
        return CharsetUtil.decode(data, 0, size, charset);
    }

    /** Inserts count bytes of the value at offset, moving the bytes after it on. */
    public void fill(int offset, byte value, int count) {
        ensureCapacity(size + count);
        System.arraycopy(data, offset, data, offset + count, size - offset);
        java.util.Arrays.fill(data, offset, offset + count, value);
        size += count;
    }
}
