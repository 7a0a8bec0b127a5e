/*
 * Mutable char sequence backed by a growable array: appends and inserts grow the array through
 * ensureCapacity, and inserts shift the tail right with arraycopy. toString, hashCode and reverse
 * act only on the first length chars.
 */
package com.valsalia.util;

public final class CharBuilder
{

    private char buffer[];
    /**
     * Count of chars in use; chars past it, including ones left behind after setLength shrinks,
     * are spare.
     */
    private int length;

    public CharBuilder()
    {
        this(16);
    }

    public CharBuilder(int inSize)
    {
        buffer = new char[inSize];
    }

    public CharBuilder(String str)
    {
        // Reserves 16 spare chars beyond the text so that short appends need no regrowth.
        this(str.length() + 16);
        appendString(str);
    }

    public void appendChar(char charValue)
    {
        int newLength = length + 1;
        if(newLength > buffer.length)
            ensureCapacity(newLength);
        buffer[length++] = charValue;
    }

    public void appendString(String appendText)
    {
        // A null string is appended as the four characters "null", as String.valueOf gives for a
        // null object.
        if(appendText == null)
            appendText = String.valueOf(appendText);
        int strLength = appendText.length();
        int newLength = length + strLength;
        if(newLength > buffer.length)
            ensureCapacity(newLength);
        appendText.getChars(0, strLength, buffer, length);
        length = newLength;
    }

    public void appendCharArray(char charArray[])
    {
        int newLength = length + charArray.length;
        if(newLength > buffer.length)
            ensureCapacity(newLength);
        System.arraycopy(charArray, 0, buffer, length, charArray.length);
        length = newLength;
    }

    public void appendCharRange(char charArray[], int startIndex, int length)
    {
        if(length > 0)
        {
            int newLength = this.length + length;
            if(newLength > buffer.length)
                ensureCapacity(newLength);
            System.arraycopy(charArray, startIndex, buffer, this.length, length);
            this.length = newLength;
        }
    }

    private void ensureCapacity(int minimumCapacity)
    {
        // Grows to twice the old size plus two, e.g. 16 becomes 34, capped at Integer.MAX_VALUE on
        // overflow and raised to the request when that is larger.
        int newCapacity = (buffer.length + 1) * 2;
        if(newCapacity < 0)
            newCapacity = 0x7fffffff;
        else
        if(minimumCapacity > newCapacity)
            newCapacity = minimumCapacity;
        char newBuffer[] = new char[newCapacity];
        System.arraycopy(buffer, 0, newBuffer, 0, length);
        buffer = newBuffer;
    }

    public int hashCode()
    {
        int total = 0;
        // Uses the same polynomial as String.hashCode over the used chars, e.g. "ab" gives 97 * 31
        // + 98 = 3105.
        for(int i = 0; i < length; i++)
            total = total * 31 + buffer[i];

        return total;
    }

    public void insertChar(int offset, char charValue)
    {
        int newLength = length + 1;
        if(newLength > buffer.length)
            ensureCapacity(newLength);
        // Shifts chars from offset onward one slot right to open a gap; callers must pass 0 <=
        // offset <= length, since only insertString checks the offset.
        System.arraycopy(buffer, offset, buffer, offset + 1, length - offset);
        buffer[offset] = charValue;
        length = newLength;
    }

    public void insertChars(int offset, char charValue, int count)
    {
        if(count > 0)
        {
            int amount = count;
            int newLength = length + amount;
            if(newLength > buffer.length)
                ensureCapacity(newLength);
            System.arraycopy(buffer, offset, buffer, offset + amount, length - offset);
            // Fills the opened gap with count copies of the char.
            for(int i = 0; i < amount; i++)
                buffer[offset + i] = charValue;

            length = newLength;
        }
    }

    public void insertString(int offset, String appendText)
    {
        if(offset < 0 || offset > length)
            throw new StringIndexOutOfBoundsException();
        if(appendText == null)
            appendText = String.valueOf(appendText);
        int strLength = appendText.length();
        int newLength = length + strLength;
        if(newLength > buffer.length)
            ensureCapacity(newLength);
        System.arraycopy(buffer, offset, buffer, offset + strLength, length - offset);
        appendText.getChars(0, strLength, buffer, offset);
        length = newLength;
    }

    public int getLength()
    {
        return length;
    }

    public void reverse()
    {
        // Swaps mirrored pairs from the middle outward, e.g. length 5 swaps 1 with 3, then 0 with
        // 4, and leaves 2 in place; for lengths 0 and 1 the loop starts at -1 and does nothing.
        int hx = length - 1;
        for(int m = (hx - 1) >> 1; m >= 0; m--)
        {
            char n = buffer[m];
            buffer[m] = buffer[hx - m];
            buffer[hx - m] = n;
        }

    }

    public void setLength(int newLength)
    {
        if(newLength < 0)
            throw new StringIndexOutOfBoundsException(newLength);
        if(newLength > buffer.length)
            ensureCapacity(newLength);
        if(length < newLength)
        {
            // Growing pads the new slots with '\0'; shrinking only lowers the count.
            for(; length < newLength; length++)
                buffer[length] = '\0';

        } else
        {
            length = newLength;
        }
    }

    public String toString()
    {
        return new String(buffer, 0, length);
    }
}
