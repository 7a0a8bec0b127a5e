/*
 * A mutable character buffer whose text is the first length entries of chars. The append and
 * insert methods grow the array when needed, and toString, hashCode and toCharArray read only
 * those entries. No method synchronizes.
 */
package com.valsalia.global;

public final class StrBuilder
{
    public StrBuilder()
    {
        this(16);
    }
    
    public StrBuilder(int capacity)
    {
        this.chars = new char[capacity];
    }
    
    public StrBuilder(String s)
    {
        this(s.length() + 16);
        append(s);
    }
    
    public int length()
    {
        return length;
    }
    
    /**
     * Grows to twice the old capacity plus two, or to capacity if that is larger, and uses
     * Integer.MAX_VALUE on int overflow. For example, 16 asked for 40 gives 34, which is raised to
     * 40.
     */
    private void ensureCapacity(int capacity)
    {
        int newCapacity = (this.chars.length + 1) * 2;
        if (newCapacity < 0) newCapacity = Integer.MAX_VALUE;
        else if (capacity > newCapacity) newCapacity = capacity;
        char[] newChars = new char[newCapacity];
        System.arraycopy(this.chars, 0, newChars, 0, this.length);
        this.chars = newChars;
    }
    
    /**
     * Growing pads with '\0' characters. Shrinking only lowers length and leaves the old
     * characters in the array. A negative length throws.
     */
    public void setLength(int newLength)
    {
        if (newLength < 0) throw new StringIndexOutOfBoundsException(newLength);
        if (newLength > this.chars.length) ensureCapacity(newLength);
        if (this.length < newLength) {
            for (; this.length < newLength; this.length++)
                this.chars[this.length] = '\0'; }
        else this.length = newLength;
    }
    
    public void append(String s)
    {
        // A null string goes through String.valueOf(Object), which appends the four characters
        // null.
        if (s == null) s = String.valueOf(s);
        int sLength = s.length();
        int newLength = this.length + sLength;
        if (newLength > this.chars.length) ensureCapacity(newLength);
        s.getChars(0, sLength, this.chars, this.length);
        this.length = newLength;
    }
    
    public void append(char[] s)
    {
        int sLength = s.length;
        int newLength = this.length + sLength;
        if (newLength > this.chars.length) ensureCapacity(newLength);
        System.arraycopy(s, 0, this.chars, this.length, sLength);
        this.length = newLength;
    }
    
    public void append(char[] array, int pos, int count)
    {
        if (count > 0) {
            int newLength = this.length + count;
            if (newLength > this.chars.length) ensureCapacity(newLength);
            System.arraycopy(array, pos, this.chars, this.length, count);
            this.length = newLength; }
    }
    
    public void append(char c)
    {
        int newLength = this.length + 1;
        if (newLength > this.chars.length) ensureCapacity(newLength);
        this.chars[this.length++] = c;
    }
    
    /**
     * pos may equal length() to append. The tail moves right by the inserted length before the
     * characters are copied in.
     */
    public void insert(int pos, String s)
    {
        if (pos < 0 || pos > this.length) throw new StringIndexOutOfBoundsException();
        if (s == null) s = String.valueOf(s);
        int sLength = s.length();
        int newLength = this.length + sLength;
        if (newLength > this.chars.length) ensureCapacity(newLength);
        System.arraycopy(this.chars, pos, this.chars, pos + sLength, this.length - pos);
        s.getChars(0, sLength, this.chars, pos);
        this.length = newLength;
    }
    
    public void insert(int pos, char c)
    {
        int newLength = this.length + 1;
        if (newLength > this.chars.length) ensureCapacity(newLength);
        System.arraycopy(this.chars, pos, this.chars, pos + 1, this.length - pos);
        this.chars[pos] = c;
        this.length = newLength;
    }
    
    public void insertRepeated(int pos, char c, int count)
    {
        if (count > 0) {
            int newLength = this.length + count;
            if (newLength > this.chars.length) ensureCapacity(newLength);
            System.arraycopy(this.chars, pos, this.chars, pos + count, this.length - pos);
            for (int i = 0; i < count; i++) this.chars[(pos + i)] = c;
            this.length = newLength; }
    }
    
    public void clear()
    {
        this.length = 0;
    }
    
    /**
     * Swaps position j with length - 1 - j, working from the middle outward. With length 5 it
     * swaps 1 with 3, then 0 with 4, and leaves 2 in place; lengths 0 and 1 skip the loop.
     */
    public void reverse()
    {
        int i = this.length - 1;
        for (int j = (i - 1) >> 1; j >= 0; j--) {
            char c = this.chars[j];
            this.chars[j] = this.chars[(i - j)];
            this.chars[(i - j)] = c; }
    }
    
    public String toString()
    {
        return new String(this.chars, 0, this.length);
    }
    
    /**
     * Only the used characters are hashed, so spare capacity does not change the result.
     */
    public int hashCode()
    {
        return ValueConverter.hashChars(this.chars, 0, this.length);
    }
    
    public char[] toCharArray()
    {
        return ArrayUtil.copyChars(this.chars, 0, this.length);
    }
    
    private char[] chars;
    private int length;
}
