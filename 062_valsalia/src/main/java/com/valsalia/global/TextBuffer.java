package com.valsalia.global;

/**
 * A growable run of characters that text is appended to.
 */
public class TextBuffer {
    private final StringBuilder chars;

    public TextBuffer() {
        this(64);
    }

    public TextBuffer(int capacity) {
        chars = new StringBuilder(capacity);
    }

    public TextBuffer appendString(String s) {
        chars.append(s);
        return this;
    }

    public TextBuffer appendChar(char c) {
        chars.append(c);
        return this;
    }

    public TextBuffer appendChars(char[] c, int off, int len) {
        chars.append(c, off, len);
        return this;
    }

    public char[] toCharArray() {
        char[] c = new char[chars.length()];
        chars.getChars(0, c.length, c, 0);
        return c;
    }

    public String toString() {
        return chars.toString();
    }
}
