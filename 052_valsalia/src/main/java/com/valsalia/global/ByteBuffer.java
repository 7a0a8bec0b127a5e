package com.valsalia.global;

import java.io.ByteArrayOutputStream;

/**
 * Growable byte buffer for messages: appends bytes and big-endian ints, and reads or patches ints
 * at a position (e.g. a length prefix reserved at the start).
 */
public class ByteBuffer extends ByteArrayOutputStream {
    public ByteBuffer() {
        super();
    }

    public ByteBuffer(int capacity) {
        super(capacity);
    }

    /** The backing array; its first length() bytes are the content. */
    public byte[] getBuffer() {
        return buf;
    }

    public byte[] getBytes() {
        return buf;
    }

    public int length() {
        return count;
    }

    public void clear() {
        count = 0;
    }

    /** Skips n bytes (zeros), e.g. to reserve room for a length written later. */
    public void advance(int n) {
        for (int i = 0; i < n; i++) {
            write(0);
        }
    }

    public void reserve(int n) {
        advance(n);
    }

    /**
     * The backing array, grown to hold at least n bytes; the content is kept, so a caller can
     * read into it or scan it in place.
     */
    public byte[] ensureBuffer(int n) {
        if (n > buf.length) {
            buf = java.util.Arrays.copyOf(buf, Math.max(n, buf.length * 2));
        }
        return buf;
    }

    /** Sets count bytes from offset to b, growing the content to cover them. */
    public void fill(int offset, byte b, int count) {
        ensureBuffer(offset + count);
        java.util.Arrays.fill(buf, offset, offset + count, b);
        if (this.count < offset + count) {
            this.count = offset + count;
        }
    }

    /** Appends the bytes; a ByteArrayOutputStream's write that throws no IOException. */
    public void write(byte[] b) {
        write(b, 0, b.length);
    }

    public void putByte(byte b) {
        write(b);
    }

    public void writeByte(byte b) {
        write(b);
    }

    public void putInt(int v) {
        write(v >>> 24);
        write(v >>> 16);
        write(v >>> 8);
        write(v);
    }

    public void writeInt(int v) {
        putInt(v);
    }

    public void putIntAt(int pos, int v) {
        buf[pos] = (byte) (v >>> 24);
        buf[pos + 1] = (byte) (v >>> 16);
        buf[pos + 2] = (byte) (v >>> 8);
        buf[pos + 3] = (byte) v;
    }

    public void writeIntAt(int pos, int v) {
        putIntAt(pos, v);
    }

    public int getIntAt(int pos) {
        return ((buf[pos] & 0xff) << 24) | ((buf[pos + 1] & 0xff) << 16) | ((buf[pos + 2] & 0xff) << 8)
                | (buf[pos + 3] & 0xff);
    }

    /** The content decoded in the named charset (null: the platform default). */
    public String getString(String encoding) {
        return StringUtil.decode(buf, 0, count, encoding);
    }
}
