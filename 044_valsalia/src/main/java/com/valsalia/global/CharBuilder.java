/*
 * Grows a char buffer in which only the first count slots are live, so clear and shrinking
 * setLength just move count and erase nothing. Each append and insert first checks the needed
 * length and calls ensureCapacity, which reallocates and copies the live prefix. The inserts then
 * shift the tail right with System.arraycopy before writing. toString, hashCode and toCharArray
 * pass count, so they read only the live range.
 */
package com.valsalia.global;

/**
 * A growable sequence of chars, a lightweight unsynchronized
 * <code>StringBuffer</code>.
 */
public final
class CharBuilder {

    private char[] chars;

    private int count;
    
    public CharBuilder() {
        this(16);
    }
    
    public CharBuilder(int size) {
        this.chars = new char[size];
    }

    public CharBuilder(String string) {

        this(string.length() + 16);
        append(string);
    }

    public int length() {

        return count;
    }
    
    /**
     * New size is twice the old length plus two, or requested if that is larger. For example,
     * length 16 and requested 40 gives 34, so 40 is used. If the doubling overflows, the size
     * becomes Integer.MAX_VALUE.
     */
    private void ensureCapacity(int requested) {
        int capacity = (this.chars.length + 1) * 2;
        if (capacity < 0) {
            capacity = Integer.MAX_VALUE;
        } else if (requested > capacity) {
            capacity = requested;
        }
        char[] newChars = new char[capacity];
        System.arraycopy(this.chars, 0, newChars, 0, this.count);
        this.chars = newChars;
    }

    public void setLength(int newCount) {

        if (newCount < 0) {
            throw new StringIndexOutOfBoundsException(newCount);
        }
        if (newCount > chars.length) {
            ensureCapacity(newCount);
        }
        // Growing pads the new slots with '\0'. Shrinking only lowers count and leaves the old
        // chars in place.
        if (count < newCount) {
            // fill the gap
            while (count < newCount) {
                chars[count++] = '\0';
            }
        } else {
            count = newCount;
        }
    }

    public void append(String string) {

        // String.valueOf turns a null argument into the four characters "null", which are then
        // appended.
        if (string == null) {
            string = String.valueOf(string);
        }
        int newCount = count + string.length();
        if (newCount > chars.length) {
            ensureCapacity(newCount);
        }
        string.getChars(0, string.length(), chars, count);
        count = newCount;
    }
    
    public void appendChars(char[] string) {
        int newCount = count + string.length;
        if (newCount > chars.length) {
            ensureCapacity(newCount);
        }
        System.arraycopy(string, 0, chars, count, string.length);
        count = newCount;
    }
    
    public void appendRange(char[] string, int start, int length) {
        if (length <= 0) return;
        int newCount = count + length;
        if (newCount > chars.length) {
            ensureCapacity(newCount);
        }
        System.arraycopy(string, start, chars, count, length);
        count = newCount;
    }
    
    public void appendChar(char c) {
        int newCount = count + 1;
        if (newCount > chars.length) {
            ensureCapacity(newCount);
        }
        chars[count++] = c;
    }

    public void insert(int index, String string) {

        // An index equal to count appends at the end. An index outside 0..count throws.
        if (index >= 0 && index <= count) {
            if (string == null) {
                string = String.valueOf(string);
            }
            int newCount = count + string.length();
            if (newCount > chars.length) {
                ensureCapacity(newCount);
            }
            System.arraycopy(chars, index, chars, index + string.length(),
                             count - index);
            string.getChars(0, string.length(), chars, index);
            count = newCount;
        } else {
            throw new StringIndexOutOfBoundsException();
        }
    }
    
    /**
     * Unlike insert, this method does no index check, so the caller must keep index within
     * 0..count.
     */
    public void insertChar(int index, char c) {
        int newCount = count + 1;
        if (newCount > chars.length) {
            ensureCapacity(newCount);
        }
        System.arraycopy(chars, index, chars, index + 1, count - index);
        chars[index] = c;
        count = newCount;
    }
    
    public void insertRepeated(int index, char c, int times) {
        // A zero or negative repeat count changes nothing.
        if (times <= 0) return;
        int newCount = count + times;
        if (newCount > chars.length) {
            ensureCapacity(newCount);
        }
        System.arraycopy(chars, index, chars, index + times, count - index);
        for (int i = 0; i < times; ++i) {
            chars[index + i] = c;
        }
        count = newCount;
    }

    public void clear() {

        count = 0;
    }

    public void reverse() {

        int start = 0;
        int end = count - 1;
        // Swaps mirrored pairs from the middle outward. With count 5, end is 4 and i starts at 1,
        // so it swaps 1 with 3 and then 0 with 4. With count 0 or 1, i starts at -1 and the loop
        // does not run.
        for (int i = (end - 1) >> 1; i >= start; --i) {
            char temp = chars[i];
            chars[i] = chars[end - i];
            chars[end - i] = temp;
        }
    }

    public String toString() {

        return DateUtil.charsToString(chars, 0, count);
    }

    public int hashCode() {
        return DateUtil.hashChars(chars, 0, count);
    }
    
    public char[] toCharArray() {

        return ArrayUtil.copyOf(chars, count);
    }
}
