package com.dorlafen.global;

/**
 * A growable run of characters.
 */
public class CharArrayBuffer {
    private final StringBuilder sb;

    public CharArrayBuffer() {
        this(32);
    }

    public CharArrayBuffer(int capacity) {
        sb = new StringBuilder(capacity);
    }

    public CharArrayBuffer append(String s) {
        sb.append(s);
        return this;
    }

    public CharArrayBuffer append(char c) {
        sb.append(c);
        return this;
    }

    public CharArrayBuffer append(char[] chars, int off, int len) {
        sb.append(chars, off, len);
        return this;
    }

    public int length() {
        return sb.length();
    }

    public void clear() {
        sb.setLength(0);
    }

    public char[] toCharArray() {
        char[] c = new char[sb.length()];
        sb.getChars(0, sb.length(), c, 0);
        return c;
    }

    public String toString() {
        return sb.toString();
    }
}
