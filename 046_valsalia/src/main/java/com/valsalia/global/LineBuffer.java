package com.valsalia.global;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

/**
 * A growing byte buffer: the bytes of one line, as AccessBase.readLine copies them, and their text;
 * the rows and fields the text tables build in it.
 */
public class LineBuffer extends ByteArrayOutputStream {

    public LineBuffer(int capacity) {
        super(capacity);
    }

    /** The line's text in the charset, or the platform's when it is null. */
    public String decode(String charset) throws SQLException {
        try {
            return charset == null ? toString() : toString(charset);
        } catch (UnsupportedEncodingException e) {
            throw SQLState.SQLException(null, e, 786688);
        }
    }

    /** The line's text in the charset, or the platform's when it is null. */
    public String toText(String charset) throws SQLException {
        return decode(charset);
    }

    /** Empties the buffer for the next line. */
    public void clear() {
        reset();
    }

    /** The buffer's array, grown to hold at least capacity bytes; the count stays as it is. */
    public byte[] ensureCapacity(int capacity) {
        if (buf.length < capacity) {
            buf = java.util.Arrays.copyOf(buf, Math.max(capacity, buf.length * 2));
        }
        return buf;
    }

    public void append(byte b) {
        write(b);
    }

    public void write(byte[] b) {
        write(b, 0, b.length);
    }

    /** Inserts count bytes b at position pos; the bytes from pos on move up. */
    public void fill(int pos, byte b, int count) {
        ensureCapacity(this.count + count);
        System.arraycopy(buf, pos, buf, pos + count, this.count - pos);
        java.util.Arrays.fill(buf, pos, pos + count, b);
        this.count += count;
    }

    /** A copy of the first len bytes. */
    public byte[] getBytes(int len) {
        return java.util.Arrays.copyOf(buf, len);
    }
}
