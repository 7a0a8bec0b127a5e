package com.valsalia.global;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * A growable byte buffer: rows, fields and lines are written into it and read back from its
 * array, whose first size() bytes are the content.
 */
public class CallArgs {
    private byte[] data;
    private int size;

    public CallArgs(int capacity) {
        data = new byte[Math.max(capacity, 1)];
    }

    /** The array, grown to hold at least capacity bytes; the content stays. */
    public byte[] buffer(int capacity) {
        if (capacity > data.length)
            data = Arrays.copyOf(data, Math.max(capacity, data.length * 2));
        return data;
    }

    public int size() {
        return size;
    }

    /** Empties the buffer; the array is kept. */
    public void reset() {
        size = 0;
    }

    public void writeByte(byte b) {
        buffer(size + 1)[size++] = b;
    }

    public void write(byte[] b) {
        write(b, 0, b.length);
    }

    public void write(byte[] b, int offset, int length) {
        System.arraycopy(b, offset, buffer(size + length), size, length);
        size += length;
    }

    /** Sets count bytes from offset to b, the content growing to reach them. */
    public void fill(int offset, byte b, int count) {
        Arrays.fill(buffer(offset + count), offset, offset + count, b);
        size = Math.max(size, offset + count);
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(data, size);
    }

    /** The content as text in the charset (the platform's where null), without a line end. */
    public String decode(String charset) {
        int n = size;
        while (n > 0 && (data[n - 1] == '\n' || data[n - 1] == '\r'))
            n--;
        if (charset != null) {
            try {
                return new String(data, 0, n, charset);
            } catch (UnsupportedEncodingException e) {
                // the platform charset below
            }
        }
        return new String(data, 0, n);
    }
}
