package com.valsalia.xml.parse;

import com.valsalia.xml.XQueryException;

/**
 * Text held in a char array, read by the parsers.
 */
public class CharArrayParser implements CharSource {
    private final char[] chars;
    private final int offset;
    private final int length;
    private int position;

    public CharArrayParser(char[] chars) {
        this(chars, 0, chars.length);
    }

    public CharArrayParser(char[] chars, int offset, int length) {
        this.chars = chars;
        this.offset = offset;
        this.length = length;
    }

    public int length() {
        return length;
    }

    public char charAt(int i) {
        return chars[offset + i];
    }

    @Override
    public int read(char[] buf, int off, int len) {
        if (position >= length) {
            return -1;
        }
        int n = Math.min(len, length - position);
        System.arraycopy(chars, offset + position, buf, off, n);
        position += n;
        return n;
    }

    @Override
    public void rewind(int count) {
        position = Math.max(0, position - count);
    }

    /** A reader of the LEN characters from position START. */
    public InputReader createReader(int start, int len) {
        final CharArrayParser part = new CharArrayParser(chars, offset + start, Math.min(len, length - start));
        return new InputReader() {
            @Override
            protected int readChars(char[] buf, int off, int n) {
                return part.read(buf, off, n);
            }

            @Override
            public void close() {
            }
        };
    }

    @Override
    public String toString() {
        return new String(chars, offset, length);
    }
}
