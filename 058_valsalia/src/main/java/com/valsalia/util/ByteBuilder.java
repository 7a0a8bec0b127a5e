/*
 * Collects bytes in a growable array: appends write after the last used slot and grow the array
 * through ensureCapacity when it is full, while toByteArray and decode read only the first length
 * bytes.
 */
package com.valsalia.util;

public final class ByteBuilder
{

    private byte buffer[];
    private int length;

    public ByteBuilder()
    {
        this(16);
    }

    public ByteBuilder(int inSize)
    {
        buffer = new byte[inSize];
    }

    public void appendByte(byte byteValue)
    {
        int newLength = length + 1;
        if(newLength > buffer.length)
            ensureCapacity(newLength);
        buffer[length++] = byteValue;
    }

    public void appendBytes(byte byteValues[])
    {
        // A null array is ignored rather than failing.
        if(byteValues != null)
            appendRange(byteValues, 0, byteValues.length);
    }

    public void appendRange(byte byteValues[], int startIndex, int copyCount)
    {
        // Counts of zero or less copy nothing and leave length unchanged.
        if(copyCount > 0)
        {
            int newLength = length + copyCount;
            if(newLength > buffer.length)
                ensureCapacity(newLength);
            System.arraycopy(byteValues, startIndex, buffer, length, copyCount);
            length = newLength;
        }
    }

    public void reset()
    {
        // Only the count drops to zero; the capacity and the old bytes stay and are overwritten by
        // later appends.
        length = 0;
    }

    private void ensureCapacity(int minimumCapacity)
    {
        // Grows to twice the old size plus two, e.g. 16 becomes 34; an int overflow caps it at
        // Integer.MAX_VALUE, and a larger request, e.g. 100, is used as it is.
        int newCapacity = (buffer.length + 1) * 2;
        if(newCapacity < 0)
            newCapacity = 0x7fffffff;
        else
        if(minimumCapacity > newCapacity)
            newCapacity = minimumCapacity;
        byte newBuffer[] = new byte[newCapacity];
        System.arraycopy(buffer, 0, newBuffer, 0, length);
        buffer = newBuffer;
    }

    public int getLength()
    {
        return length;
    }

    public byte[] toByteArray()
    {
        byte returnArray[] = new byte[length];
        System.arraycopy(buffer, 0, returnArray, 0, length);
        return returnArray;
    }

    public String toString()
    {
        return decode((String)null);
    }

    public String decode(String sourceEncoding)
    {
        return TextUtil.decodeString(buffer, 0, length, sourceEncoding);
    }
}
