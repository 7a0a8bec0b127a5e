package com.dorlafen.global;

/** A growing char array. */
public final class CharArrayBuilder {
    private final StringBuilder chars;

    public CharArrayBuilder() {
        chars = new StringBuilder();
    }

    public CharArrayBuilder(int capacity) {
        chars = new StringBuilder(capacity);
    }

    public CharArrayBuilder append(char[] c, int off, int len) {
        chars.append(c, off, len);
        return this;
    }

    public char[] toCharArray() {
        char[] c = new char[chars.length()];
        chars.getChars(0, c.length, c, 0);
        return c;
    }

    public int length() {
        return chars.length();
    }
}
