/*
 * A growable char buffer: chars holds the text and length marks how much of it is in use, with
 * capacity usually larger. Every append and insert first makes room through grow and then copies
 * into the array. rawChars and reserveChars hand out the backing array itself, so a caller that
 * writes into it must call setLength afterwards, because length is not updated by those writes.
 * toString, hashCode and toCharArray use only the first length chars.
 */
package com.dorlafen.global;

import java.sql.SQLException;

public final class CharStringBuilder implements Marker {
    /**
     * Capacity grows to at least len, but length stays the same, so the returned array may hold
     * stale chars past length.
     */
    public char[] reserveChars(int len) {
        if (chars.length < len)
            grow(len);
        return chars;
    }

    public char[] rawChars() {
        return chars;
    }

    public CharStringBuilder() {
        this(16);
    }

    public CharStringBuilder(int i) {
        chars = new char[i];
    }

    public CharStringBuilder(String value) {
        this(value.length() + 16);
        appendString(value);
    }

    public int length() {
        return length;
    }

    private void grow(int minCapacity) {
        // Capacity doubles plus two, so 16 becomes 34. A negative result means int overflow and is
        // capped at Integer.MAX_VALUE. A larger minCapacity wins, so appending 100 chars to a
        // 16-char buffer gives 100.
        int newCapacity = 2 * (chars.length + 1);
        if (newCapacity < 0) {
            newCapacity = Integer.MAX_VALUE;
        } else if (minCapacity > newCapacity) {
            newCapacity = minCapacity;
        }
        char[] newChars = new char[newCapacity];
        // Only the used prefix is copied; chars past length are dropped.
        System.arraycopy(chars, 0, newChars, 0, length);
        chars = newChars;
    }

    public void setLength(int len) {
        if (chars.length < len)
            grow(len);
        // A longer length exposes whatever the array holds there: zeros in freshly grown space, or
        // old chars left behind by clear or delete.
        length = len;
    }

    public void appendChars(char[] array) {
        int len = array.length;
        int newLength = length + len;
        if (newLength > chars.length) {
            grow(newLength);
        }
        System.arraycopy(array, 0, chars, length, len);
        length = newLength;
    }

    public void appendCharRange(char[] c, int start, int len) {
        if (len > 0) {
            int newLength = length + len;
            if (newLength > chars.length) {
                grow(newLength);
            }
            System.arraycopy(c, start, chars, length, len);
            length = newLength;
        }
    }

    public void appendBuilder(CharStringBuilder value) {
        appendCharRange(value.rawChars(), 0, value.length());
    }

    public void appendString(String value) {
        if (value == null)
            value = String.valueOf(value);
        int len = value.length();
        appendStringRange(value, 0, len);
    }

    public void appendStringRange(String str, int start, int len) {
        int newLength = length + len;
        if (newLength > chars.length) {
            grow(newLength);
        }
        str.getChars(start, start + len, chars, length);
        length = newLength;
    }

    public void appendChar(char c) {
        int newLength = length + 1;
        if (newLength > chars.length) {
            grow(newLength);
        }
        chars[(length++)] = c;
    }

    public void insertString(int offset, String str) {
        if ((offset < 0) || (offset > length)) {
            throw new StringIndexOutOfBoundsException();
        }
        if (str == null)
            str = String.valueOf(str);
        int len = str.length();
        int newLength = length + len;
        if (newLength > chars.length) {
            grow(newLength);
        }
        // The tail is shifted right by len before the new text is copied into the gap at offset.
        System.arraycopy(chars, offset, chars, offset + len, length - offset);
        str.getChars(0, len, chars, offset);
        length = newLength;
    }

    public void insertChar(int offset, char c) {
        int newLength = length + 1;
        if (newLength > chars.length) {
            grow(newLength);
        }
        System.arraycopy(chars, offset, chars, offset + 1, length - offset);
        chars[offset] = c;
        length = newLength;
    }

    public void clear() {
        length = 0;
    }

    public void reverse() {
        // Swaps index i with end - i for each i from the middle down to 0. For length 5, half is 1
        // and end is 4, so pairs 0/4 and 1/3 swap and the middle char stays. For length 0 or 1,
        // half is -1, so the loop does not run.
        int half = (length - 2) >> 1;
        int end = length - 1;
        for (int i = half; i >= 0; i--) {
            char temp = chars[i];
            chars[i] = chars[(end - i)];
            chars[(end - i)] = temp;
        }
    }

    @Override
    public String toString() {
        return new String(chars, 0, length);
    }

    @Override
    public int hashCode() {
        return ValueConverter.hashChars(chars, 0, length);
    }

    public char[] toCharArray() {
        return ArrayUtil.subChars(chars, 0, length);
    }

    public char charAt(int i) {
        return chars[i];
    }

    public void setCharAt(int i, char ch) {
        // Capacity grows to reach i, but length is unchanged, so the char is invisible to toString
        // until setLength covers it.
        if (i + 1 > chars.length)
            grow(i + 1);
        chars[i] = ch;
    }

    public void delete(int start, int len) {
        if (len > 0) {
            // A range that reaches or passes the end just truncates; for length 10, start 7 and
            // len 5, length becomes 7.
            if (start + len >= length) {
                length = start;
            } else {
                System.arraycopy(chars, start + len, chars, start, length - start - len);
                length -= len;
            }
        }
    }

    public void appendLine(String value) {
        appendString(value);
        // Lines end with a carriage return followed by a line feed.
        appendChar('\r');
        appendChar('\n');
    }

    public void appendRepeated(char value, int repeat) {
        insertRepeated(length, value, repeat);
    }

    public void insertRepeated(int offset, char value, int repeat) {
        // A non-positive repeat or an out-of-range offset is silently ignored rather than thrown.
        if ((repeat <= 0) || (offset > length) || (offset < 0)) {
            return;
        }
        int newLength = length + repeat;
        if (newLength > chars.length) {
            grow(newLength);
        }
        System.arraycopy(chars, offset, chars, offset + repeat, length - offset);
        for (int i = 0; i < repeat; i++) {
            chars[(offset + i)] = value;
        }
        length = newLength;
    }

    public byte[] toBytes(String charset) throws SQLException {
        return ByteFormatter.toBytes(toString(), charset);
    }

    public static final void writeTo(StringBinder binder, CharStringBuilder builder, String prefix)
            throws SQLException {
        // Binding happens only when there is a binder and the builder is non-empty.
        if ((binder != null) && (builder.length() > 0))
            binder.bindString(builder, prefix);
    }

    private char[] chars;
    private int length;
}
