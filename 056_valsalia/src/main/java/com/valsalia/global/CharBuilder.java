package com.valsalia.global;

/**
 * A growable array of chars that field text is decoded and formatted in; its array is open to
 * the caller. Positions count from 0; a delete or remove takes a start and a count.
 */
public class CharBuilder {

    private char[] buf;
    private int count;

    public CharBuilder() {
        this(32);
    }

    public CharBuilder(int capacity) {
        buf = new char[Math.max(capacity, 1)];
    }

    private void ensure(int n) {
        if (n > buf.length) {
            char[] b = new char[Math.max(n, buf.length * 2)];
            System.arraycopy(buf, 0, b, 0, count);
            buf = b;
        }
    }

    public int length() {
        return count;
    }

    /** Sets the count of chars; new chars are zero. */
    public void setLength(int n) {
        ensure(n);
        if (n > count)
            java.util.Arrays.fill(buf, count, n, (char) 0);
        count = n;
    }

    /** The backing array, holding at least n chars. */
    public char[] charArray(int n) {
        ensure(n);
        return buf;
    }

    /** The backing array; its first length() chars are the content. */
    public char[] chars() {
        return buf;
    }

    public char[] array() {
        return buf;
    }

    public char charAt(int i) {
        return buf[i];
    }

    public void setCharAt(int i, char c) {
        buf[i] = c;
    }

    public CharBuilder append(char c) {
        ensure(count + 1);
        buf[count++] = c;
        return this;
    }

    public CharBuilder append(String s) {
        ensure(count + s.length());
        s.getChars(0, s.length(), buf, count);
        count += s.length();
        return this;
    }

    public CharBuilder append(char[] chars, int offset, int length) {
        ensure(count + length);
        System.arraycopy(chars, offset, buf, count, length);
        count += length;
        return this;
    }

    public CharBuilder appendString(String s) {
        return append(s);
    }

    public void insert(int pos, char c) {
        insertRepeated(pos, c, 1);
    }

    /** Inserts c n times at pos. */
    public void insertRepeated(int pos, char c, int n) {
        ensure(count + n);
        System.arraycopy(buf, pos, buf, pos + n, count - pos);
        java.util.Arrays.fill(buf, pos, pos + n, c);
        count += n;
    }

    /** Removes n chars from start. */
    public void delete(int start, int n) {
        System.arraycopy(buf, start + n, buf, start, count - start - n);
        count -= n;
    }

    public void remove(int start, int n) {
        delete(start, n);
    }

    public String toString() {
        return new String(buf, 0, count);
    }
}
