package com.valsalia.collect;

import java.sql.SQLException;

/** A growable run of characters that text is appended to and taken out of as chars or bytes. */
public class TextWriter {
    private char[] chars;
    private int count;

    public TextWriter() {
        this(256);
    }

    public TextWriter(int capacity) {
        chars = new char[Math.max(capacity, 16)];
    }

    private void ensure(int capacity) {
        if (capacity > chars.length) {
            char[] c = new char[Math.max(capacity, chars.length << 1)];
            System.arraycopy(chars, 0, c, 0, count);
            chars = c;
        }
    }

    public TextWriter append(char c) {
        ensure(count + 1);
        chars[count++] = c;
        return this;
    }

    public TextWriter append(String s) {
        return append(s.toCharArray(), 0, s.length());
    }

    public TextWriter append(char[] c, int offset, int length) {
        ensure(count + length);
        System.arraycopy(c, offset, chars, count, length);
        count += length;
        return this;
    }

    public void write(char[] c, int offset, int length) {
        append(c, offset, length);
    }

    public void write(String s) {
        append(s);
    }

    public void insert(int position, char c) {
        ensure(count + 1);
        System.arraycopy(chars, position, chars, position + 1, count - position);
        chars[position] = c;
        count++;
    }

    public int length() {
        return count;
    }

    /** The internal array, grown to hold at least capacity chars, for a caller that fills it from the start. */
    public char[] reserveChars(int capacity) {
        ensure(capacity);
        return chars;
    }

    /** Sets how many chars, from the start of the array, the writer holds. */
    public void setCharCount(int count) {
        ensure(count);
        this.count = count;
    }

    public void clear() {
        count = 0;
    }

    public char[] toCharArray() {
        char[] c = new char[count];
        System.arraycopy(chars, 0, c, 0, count);
        return c;
    }

    public byte[] getBytes(String charset) throws SQLException {
        return CharsetUtil.encode(toString(), charset);
    }

    public String toString() {
        return new String(chars, 0, count);
    }
}
