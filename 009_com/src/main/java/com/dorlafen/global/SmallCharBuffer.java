package com.dorlafen.global;

/**
 * A reusable char buffer: ensureCapacity makes room for a number of chars and makes that its
 * length, setCharAt fills them, toString gives them.
 */
public class SmallCharBuffer {
    private char[] chars;
    private int length;

    public SmallCharBuffer(int capacity) {
        chars = new char[capacity];
    }

    public void ensureCapacity(int n) {
        if (chars.length < n)
            chars = new char[Math.max(n, chars.length * 2)];
        length = n;
    }

    public void setCharAt(int index, char c) {
        chars[index] = c;
    }

    @Override
    public String toString() {
        return new String(chars, 0, length);
    }
}
