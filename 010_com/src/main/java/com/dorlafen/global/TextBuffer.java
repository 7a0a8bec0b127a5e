package com.dorlafen.global;

import java.nio.charset.Charset;

/**
 * A buffer of text that the drivers write into and then encode.
 */
public class TextBuffer {
    private final StringBuilder sb;

    public TextBuffer() {
        sb = new StringBuilder();
    }

    public TextBuffer(int capacity) {
        sb = new StringBuilder(capacity);
    }

    public TextBuffer append(String s) {
        sb.append(s);
        return this;
    }

    public TextBuffer appendString(String s) {
        return append(s);
    }

    public TextBuffer append(char c) {
        sb.append(c);
        return this;
    }

    public TextBuffer append(char[] chars, int off, int len) {
        sb.append(chars, off, len);
        return this;
    }

    public TextBuffer append(Object o) {
        sb.append(o);
        return this;
    }

    public int length() {
        return sb.length();
    }

    public char charAt(int i) {
        return sb.charAt(i);
    }

    public void reset() {
        sb.setLength(0);
    }

    public void setLength(int n) {
        sb.setLength(n);
    }

    public char[] toCharArray() {
        char[] c = new char[sb.length()];
        sb.getChars(0, c.length, c, 0);
        return c;
    }

    /** The text encoded in ENCODING. */
    public byte[] toBytes(String encoding) {
        return sb.toString().getBytes(ObjectUtil.charset(encoding));
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
