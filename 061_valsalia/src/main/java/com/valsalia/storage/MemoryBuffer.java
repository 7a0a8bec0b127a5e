package com.valsalia.storage;

import java.util.Arrays;

/**
 * The content of a file held in memory: a byte array that grows as it is written past its end.
 * Written from MemoryFile's calls.
 */
public class MemoryBuffer {

    private byte[] data;
    private int length;

    public MemoryBuffer(byte[] content) {
        this.data = content == null ? new byte[0] : content;
        this.length = this.data.length;
    }

    public synchronized long length() {
        return length;
    }

    /**
     * Reads up to len bytes at position; -1 when position is at or past the end.
     */
    public synchronized int readAt(long position, byte[] b, int off, int len) {
        if (position >= length) {
            return -1;
        }
        int n = (int) Math.min(len, length - position);
        System.arraycopy(data, (int) position, b, off, n);
        return n;
    }

    public synchronized void writeAt(long position, byte[] b, int off, int len) {
        int end = (int) position + len;
        ensureCapacity(end);
        System.arraycopy(b, off, data, (int) position, len);
        if (end > length) {
            length = end;
        }
    }

    /**
     * Cuts the content to size, or extends it with zero bytes.
     */
    public synchronized void setLength(long size) {
        ensureCapacity((int) size);
        if (size < length) {
            Arrays.fill(data, (int) size, length, (byte) 0);
        }
        length = (int) size;
    }

    private void ensureCapacity(int capacity) {
        if (capacity > data.length) {
            data = Arrays.copyOf(data, Math.max(capacity, data.length * 2));
        }
    }
}
