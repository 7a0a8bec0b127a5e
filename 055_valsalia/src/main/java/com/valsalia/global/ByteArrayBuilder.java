/*
 * Growable byte buffer that also acts as an OutputStream. Bytes live in buf, and only the first
 * count of them are content; every append writes at count and then advances it. Fixed-width
 * helpers write ints, shorts and longs either at the end or at any offset. The put methods only
 * grow buf and never move count, so a caller can reserve space, fill it later and then call
 * setCount itself. Readers such as getInt and getIntOfLength index buf directly without checking
 * count.
 */
package com.valsalia.global;

import java.io.OutputStream;

/**
 * byte array container that works as java.lang.StringBuilder
 */
public final class ByteArrayBuilder extends OutputStream
{

    /**
     * Grows buf if needed and returns it so a caller can fill it directly; count is not changed,
     * so the caller must call setCount afterwards to make written bytes part of the content.
     */
    public byte[] ensureCapacity(int capacity)
    {
        if (buf.length < capacity)
            grow(capacity);
        return buf;
    }

    /**
     * Returns the live array, not a copy; it may hold stale bytes past getCount and is replaced
     * whenever the buffer grows.
     */
    public byte[] getBuffer()
    {
        return buf;
    }

    public ByteArrayBuilder()
    {
        this(16);
    }

    /**
     * Creates a new byte array output stream, with a buffer capacity of the
     * specified size, in bytes.
     *
     * @param size the initial size.
     */
    public ByteArrayBuilder(int size)
    {
        initialSize = size;
        buf = new byte[ initialSize ];
    }

    public int getCount()
    {
        return count;
    }

    public void reset()
    {
        // Drops the content, but swaps in a fresh initialSize array only when buf has grown more
        // than 4096 bytes beyond it: with initial 16, a 5000-byte buffer is replaced while a
        // 4000-byte one is kept.
        count = 0;
        if(buf.length > initialSize && (buf.length - initialSize) > 4096)
           buf = new byte[ initialSize ];
    }

    private void grow(int minCapactiry)
    {
        // Doubles with one spare byte, so a 16-byte buffer becomes 34, unless minCapactiry asks
        // for more; a product that overflows to negative is capped at Integer.MAX_VALUE.
        int newLen = (buf.length + 1) * 2;
        if (newLen < 0)
            newLen = Integer.MAX_VALUE;
        else if (minCapactiry > newLen)
            newLen = minCapactiry;
        byte newBuf[] = new byte[newLen];
        // Every caller invokes grow only when buf is shorter than minCapactiry, so this copies the
        // whole old buffer.
        int len = buf.length > minCapactiry ? minCapactiry : buf.length;
        System.arraycopy(buf, 0, newBuf, 0, len);
        buf = newBuf;
    }

    public String decode(String enc)
    {
        return StringCodec.decode(buf, 0, count, enc);
    }

    public String toString()
    {
        return decode(null);
    }

    public byte[] toByteArray(){
        // Copies exactly count bytes, so the result does not change with later writes.
        byte[] r = new byte[count];
        System.arraycopy(buf, 0, r, 0, count);
        return r;
    }

    public void write(byte[] b)
    {
        if(b != null)
            write(b, 0, b.length);
    }

    public void write(byte b[], int off, int len)
    {
        // Zero or negative lengths are ignored.
        if (len <= 0)
            return;
        int newcount = count + len;
        if (newcount > buf.length)
            grow(newcount);
        System.arraycopy(b, off, buf, count, len);
        count = newcount;
    }

    public void append(ByteArrayBuilder value)
    {
        write(value.buf, 0, value.getCount());
    }

    public void append(ByteArrayBuilder value, int offset, int len)
    {
        write(value.buf, offset, len);
    }

    public void write(int b)
    {
        // The single-byte path grows by plain doubling (or to newcount if larger) instead of
        // grow's (n+1)*2, and copies only count bytes.
        int newcount = count + 1;
        if (newcount > buf.length)
        {
            byte newbuf[] = new byte[Math.max(buf.length << 1, newcount)];
            System.arraycopy(buf, 0, newbuf, 0, count);
            buf = newbuf;
        }
        buf[count] = (byte)b;
        count = newcount;
    }

    public void writeByte(byte value)
    {
        int newcount = count + 1;
        if (newcount > buf.length)
            grow(newcount);
        buf[count++] = value;
    }

    public void setCount(int count)
    {
        // Sets the content length directly, growing buf if needed; bytes between the old and new
        // count are whatever buf holds there, which is zero for freshly grown space.
        if (buf.length < count)
            grow(count);
        this.count = count;
    }

    public void writeIntBE(int value)
    {
        // Big-endian: 0x01020304 is stored as 01 02 03 04.
        putIntBE(count, value);
        count += 4;
    }

    public void putIntBE(int offset, int value)
    {
        if (offset + 4 > buf.length)
            grow(offset + 4);
        // Fills from the last byte backwards, shifting right by 8 each step, so the most
        // significant byte lands at offset.
        for(int i = 3; i >= 0; i--)
        {
            buf[offset + i] = (byte)(value);
            value >>>= 8;
        }
    }

    public byte byteAt(int offset)
    {
        return buf[offset];
    }

    public int getInt(int offset)
    {
        // Reads four bytes big-endian, the reverse of putIntBE; & 0xff stops negative bytes from
        // sign-extending.
        int value = buf[offset++] & 0xff;
        for(int i = 0; i < 3; i++)
        {
            value = (value << 8) + (buf[offset + i] & 0xff);
        }
        return value;
    }

    public int getUnsignedByte(int index)
    {
        return buf[index] & 0xff;
    }

    public int getIntOfLength(int offset, int len)
    {
        int value = 0;
        // Reads len bytes little-endian, starting at the highest address: bytes 34 12 at offset
        // give 0x1234; with len above 4, the top bytes shift out.
        for(int i = offset + len - 1; i >= offset; i--)
        {
            value = (value << 8) + (buf[i] & 0xff);
        }
        return value;
    }

    public void writeInt(int value)
    {
        // Little-endian counterpart of writeIntBE: 0x01020304 is stored as 04 03 02 01.
        putIntLE(count, value);
        count += 4;
    }

    public void putIntLE(int offset, int value)
    {
        if (offset + 4 > buf.length)
            grow(offset + 4);

        for(int i = 0; i < 4; i++)
        {
            buf[offset + i] = (byte)(value);
            value >>>= 8;
        }
    }

    public long getLongOfLength(int offset, int len)
    {
        long value = 0L;
        for(int i = offset + len - 1; i >= offset; i--)
        {
            value = (value << 8) + (buf[i] & 0xff);
        }
        return value;
    }

    public void writeLong(long value)
    {
        putLong(count, value);
        count += 8;
    }

    /**
     * Little-endian over eight bytes; like the other put methods, it leaves count alone.
     */
    public void putLong(int offset, long value)
    {
        if(offset + 8 > buf.length)
            grow(offset + 8);

        for(int i = 0; i < 8; i++)
        {
            buf[offset + i] = (byte)(value & 0xff);
            value >>>= 8;
        }

    }

    public void writeShort(int value)
    {
        putShort(count, value);
        count += 2;
    }

    public void putShort(int offset, int value)
    {
        if(offset + 2 > buf.length)
            grow(offset + 2);
        // Low byte first, so 0x1234 is stored as 34 12.
        buf[offset] = (byte)(value & 0xff);
        buf[offset + 1] = (byte)(value >>> 8 & 0xff);
    }

    public void insertByte(int index, byte b)
    {
        if(index > count || index < 0)
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + count);

        if((count + 1) > buf.length)
            grow(count + 1);

        // Shifts the tail right by one after growing; an index equal to count simply appends.
        System.arraycopy(buf, index, buf, index + 1, (count - index));
        buf[index] = b;
        count ++;
    }

    public void insertShort(int index, int value)
    {
        if(index > count || index < 0)
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + count);

        if((count + 2) > buf.length)
            grow(count + 2);

        // Opens a two-byte gap at index, then fills it little-endian through putShort, which no
        // longer needs to grow.
        System.arraycopy(buf, index, buf, index + 2, (count - index));

        putShort(index, value);
        count += 2;
    }

    public void putByte(int offset, byte value)
    {
        if(offset + 1 > buf.length)
            grow(offset + 1);
        buf[offset] = value;
    }

    public void insertRepeatedByte(int index, byte b, int len)
    {
        // An invalid index or a non-positive len is ignored silently, whereas insertByte throws.
        if(len <= 0 || index > count || index < 0)
            return;

        int newcount = count + len;
        if(newcount > buf.length)
            grow(newcount);

        System.arraycopy(buf, index, buf, index + len, count - index);

        for(int i = 0; i < len; i++)
            buf[index + i] = b;
        count = newcount;
    }

    public void reverse()
    {
        int i = count - 1;
        // Swaps mirrored pairs over the content only: for count 4, limit is 1, so it swaps 1 with
        // 2 and then 0 with 3; for count 0 or 1 the loop does not run.
        int limit = i - 1 >> 1;
        for(int j = limit; j >= 0; j--)
        {
            byte value = buf[j];
            buf[j] = buf[i - j];
            buf[i - j] = value;
        }
    }

    /**
     * Only the first count bytes are content; the rest is spare capacity.
     */
    private byte buf[];
    private int count;
    /**
     * Kept from construction so reset can shrink back to it.
     */
    private int initialSize;
}
