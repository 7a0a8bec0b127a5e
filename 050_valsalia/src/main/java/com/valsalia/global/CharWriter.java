package com.valsalia.global;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * A growable char buffer that XML text is built in before it is written out in an encoding.
 * reserveChars hands out the buffer itself for decoders that fill it from the start and then set
 * its length.
 */
public class CharWriter {
    private char[] chars;
    private int length;
    private int reserved;

    public CharWriter() {
        this(64);
    }

    public CharWriter(int capacity) {
        chars = new char[Math.max(capacity, 1)];
    }

    private void ensure(int needed) {
        if (needed > chars.length)
            chars = Arrays.copyOf(chars, Math.max(needed, chars.length * 2));
    }

    /** Makes room for capacity chars and returns the buffer, to be filled from index 0. */
    public char[] reserveChars(int capacity) {
        ensure(capacity);
        reserved = capacity;
        return chars;
    }

    public int length() {
        return length;
    }

    public void setLength(int newLength) {
        ensure(newLength);
        int from = Math.max(length, reserved);
        if (newLength > from)
            Arrays.fill(chars, from, newLength, '\0');
        reserved = 0;
        length = newLength;
    }

    public void clear() {
        length = 0;
    }

    public void appendChar(char c) {
        ensure(length + 1);
        chars[length++] = c;
    }

    public void append(char c) {
        appendChar(c);
    }

    public void write(char c) {
        appendChar(c);
    }

    public void appendText(String s) {
        int n = s.length();
        ensure(length + n);
        s.getChars(0, n, chars, length);
        length += n;
    }

    public void appendString(String s) {
        appendText(s);
    }

    public void write(String s) {
        appendText(s);
    }

    /** The text in the named encoding. */
    public byte[] getBytes(String encoding) throws SQLException {
        try {
            return toString().getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            throw SQLState.SQLException("Unsupported encoding: " + encoding, 139264);
        }
    }

    @Override
    public String toString() {
        return new String(chars, 0, length);
    }
}
