/*
 * Reads characters from a fixed window of a char array, either in sequence through a cursor or at
 * absolute positions, and lets a reader push back characters it has consumed.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

import com.dorlafen.global.CharStream;

public final class CharArrayStream implements CharStream {

    /**
     * pos counts from offset, while limit is an absolute array index one past the window.
     */
    private int pos;
    private char[] data;
    private int offset;
    private int limit;

    public CharArrayStream(char[] content) {
        this(content, 0, content.length);
    }

    public CharArrayStream(char[] content, int offset, int length) {
        this.data = content;
        this.offset = offset;
        this.limit = offset + length;
    }

    /**
     * The new view shares the array, and its offset counts from this view's start.
     */
    public CharArrayStream slice(int offset, int length) {
        return new CharArrayStream(data, this.offset + offset, length);
    }

    @Override
    public int readChars(char[] chars, int offset, int len) throws SQLException {
        if (pos >= limit - this.offset) {
            return -1;
        }
        // Clamps to what is left: with offset 2, length 5 and pos 3, a request for 4 chars copies
        // 2 (array indices 5 and 6).
        if (pos + len > limit - this.offset) {
            len = limit - this.offset - pos;
        }
        System.arraycopy(data, pos + this.offset, chars, offset, len);
        pos += len;
        return len;
    }

    @Override
    public int readAt(long position, char[] bs, int chunkOffset, int chunkLen) throws SQLException {
        int offset = (int) position;
        if (offset >= limit - this.offset) {
            return -1;
        }
        if (offset + chunkLen > limit - this.offset) {
            chunkLen = limit - this.offset - offset;
        }
        System.arraycopy(data, offset + this.offset, bs, chunkOffset, chunkLen);
        offset += chunkLen;
        return chunkLen;
    }

    /**
     * Moves the cursor back by up to len, never before the window start, and returns how far it
     * actually moved.
     */
    public int readInt(int len) {
        if (pos < len) {
            len = pos;
        }
        pos -= len;
        return len;
    }

    @Override
    public String getName() {
        return "UTF-8";
    }

    @Override
    public void close() throws SQLException {
        data = null;
    }
}
