/*
 * Stores values into a slot of a row's byte array and reads them back, using one of two slot
 * layouts chosen at construction. In inline mode the slot is a 4-byte number: a positive id into
 * the in-memory IntCache, or otherwise a negated index into the OverflowStore. In compact mode the
 * first byte is a tag: 0 for null, 1 to 19 for that many bytes stored right after it, 20 for a
 * 4-byte cache id, and other tags handed to the overflow store. Once the cache holds inlineLimit
 * entries, new values go to the overflow store.
 */
package com.valsalia.country;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.OverflowStore;
import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.Sentinels;
import com.dorlafen.global.IntCache;
import com.dorlafen.global.ByteCodec;

import java.sql.SQLException;

class ValueCodec
{

    /**
     * Calls release when the collector finalizes the object, so the overflow store is closed even
     * if release was never called.
     */
    protected void finalize()
    {
        this.release();
    }

    /**
     * A second call finds both fields null and does nothing.
     */
    public void release()
    {
        if (this.cache != null)
        {
            this.cache = null;

        }
        if (this.overflow != null)
        {
            this.overflow.close();
            this.overflow = null;
        }

    }


    boolean inlineMode;
    /**
     * The counter is incremented before each use, so ids start at 1 and stay positive, which lets
     * readers tell them from the overflow's non-positive numbers.
     */
    private transient int counter = 0; // for cache id
    private transient int inlineLimit; // max entries kept in the in-memory cache
    private transient IntCache cache = new IntCache();
    private transient OverflowStore overflow;
    /**
     * Scratch space that compareValues uses for overflow operands; access is serialized by locking
     * on it.
     */
    private transient com.dorlafen.global.ByteBuilder buffer;

    public ValueCodec(boolean inlineMode, ConnectOptions jdbcOpt)
    {
        this.inlineMode = inlineMode;
        this.overflow = new OverflowStore(null, jdbcOpt, true, null);
        this.inlineLimit = jdbcOpt.cacheLimit;
        this.buffer = new com.dorlafen.global.ByteBuilder();
    }

    public void writeValue(Object value, byte[] buffer, int idx) throws SQLException
    {
        if (this.inlineMode)
        {
            // Example: with cacheLimit 1000, a value written while the cache already holds 1000
            // entries goes to the overflow store instead.
            if (this.cache.size() < inlineLimit)
            {
                // Increment, put and write happen under one lock, so two writers never get the
                // same id.
                synchronized (this)
                {
                    this.counter++;
                    this.cache.put(counter, value);
                    ByteCodec.write(counter, buffer, idx, 4);
                }
            }
            else
            {
                // The overflow store writes the slot itself; readValue expects what it writes to
                // read back as zero or negative.
                this.overflow.writeIndexed(value, buffer, idx);
            }
        }
        else
        {
            if (value == null)
            {
                buffer[idx] = 0;
            }

            else if (value instanceof byte[] && ((byte[])value).length < 20)
            {
                // Short arrays live in the row itself: a 5-byte array writes tag 5 at idx and the
                // bytes at idx+1 to idx+5, so the slot needs room for 20 bytes. An empty array
                // writes tag 0, the same as null.
                byte[] b = (byte[])value;
                buffer[idx] = (byte)b.length;
                ArgumentUtil.arraycopy(b, 0, buffer, idx + 1, b.length);
            }
            else if (this.cache.size() < this.inlineLimit)
            {
                synchronized (this)
                {
                    this.counter++;
                    this.cache.put(counter, value);
                    // Tag 20 marks a cache id in the next four bytes; anything that is not a short
                    // byte array, such as a long array or a string, takes this path or the
                    // overflow path.
                    buffer[idx] = 20;
                    ByteCodec.write(counter, buffer, idx + 1, 4);
                }
            }
            else
            {
                this.overflow.writeCompact(value, buffer, idx);
            }
            
            
          
        }
    }

    public Object readValue(byte[] data, int offset) throws SQLException
    {
        if (this.inlineMode)
        {
            int c = ByteCodec.read(data, offset, 4);
            if (c > 0) // inline cache
            {
                return this.cache.get(c);
            }
            else // Overflow area
            {
                return this.overflow.readIndexed( -c);
            }
        }
        else
        {
            // The tags are checked in this order: 1 to 19, then 0, then 20, then negative;
            // positive tags above 20 reach the last branch and are read as that many inline bytes.
            if (data[offset] > 0 && data[offset] < 20) // Compact value
            {
                return ArgumentUtil.subArray(data, offset + 1,
                        data[offset]);
            }
            else if (data[offset] == 0)
            {
                // An empty inline array also comes back as null here, since it was written with
                // tag 0.
                return null;
            }
            else if (data[offset] == 20)
            {
                return this.cache.get(ByteCodec.read(
                        data, offset + 1, 4));
            }
            else if (data[offset] < 0)
            {
                return this.overflow.readCompact(data, offset);
            }
            else if (data[offset] > 0)
            {
                return ArgumentUtil.subArray(data, offset + 1,
                        data[offset]);
            }
            else
                return null;
        }
    }

    /**
     * Same layouts as readValue, but cache entries come back through getRaw and overflow entries
     * through the raw readers; every tag outside 0 to 20 goes to the overflow store.
     */
    public Object readRawValue(byte[] data, int offset) throws SQLException
    {
        if (this.inlineMode)
        {
            int c = ByteCodec.read(data, offset, 4);
            if (c > 0) // inline cache
            {
                return this.cache.getRaw(c);
            }
            else // Overflow area
            {
                return this.overflow.readRawIndexed( -c);
            }
        }
        else
        {
            if (data[offset] > 0 && data[offset] < 20)
            {
                return ArgumentUtil.subArray(data, offset + 1,
                        data[offset]);
            }
            else if (data[offset] == 0)
            {
                return null;
            }
            else if (data[offset] == 20)
            {
                return this.cache.getRaw(ByteCodec.read(
                        data, offset + 1, 4));
            }
            else
            {
                return this.overflow.readRawCompact(data, offset);
            }
        }
    }

    /**
     * Byte-array form of writeValue with the same layouts: in compact mode, arrays under 20 bytes
     * are inlined and null becomes tag 0.
     */
    public void writeBytes(byte[] value, byte[] buffer, int idx) throws SQLException
    {
        if (this.inlineMode)
        {
            if (this.cache.size() < inlineLimit)
            {
                synchronized (this)
                {
                    this.counter++;
                    this.cache.put(counter, value);
                    ByteCodec.write(counter, buffer, idx, 4);
                }
            }
            else
            {
                this.overflow.writeBytesIndexed(value, buffer, idx);
            }
        }
        else
        {
            if (value == null)
            {
                buffer[idx] = 0;
            }

            else if (value.length < 20)
            {
                buffer[idx] = (byte)value.length;
                System.arraycopy(value, 0, buffer, idx + 1, value.length);
            }
            else if (this.cache.size() < this.inlineLimit)
            {
                synchronized (this)
                {
                    this.counter++;
                    this.cache.put(counter, value);
                    buffer[idx] = 20;
                    ByteCodec.write(counter, buffer, idx + 1, 4);
                }
            }
            else
            {
                this.overflow.writeBytesCompact(value, buffer, idx);
            }
        }
    }

    public byte[] readBytes(byte[] data, int offset) throws SQLException
    {
        if (this.inlineMode)
        {
            int c = ByteCodec.read(data, offset, 4);
            if (c > 0) // inline cache
            {
                return (byte[])this.cache.getRaw(c);
            }
            else // Overflow area
            {
                return this.overflow.readBytesIndexed( -c);
            }
        }
        else
        {
            if (data[offset] > 0 && data[offset] < 20) // Compact value
            {
                return ArgumentUtil.subArray(data, offset + 1,
                        data[offset]);
            }
            else if (data[offset] == 0)
            {
                // Unlike readValue, tag 0 yields an empty array rather than null, so a stored null
                // and a stored empty array both read back empty.
                return Sentinels.EMPTY_BYTES;
            }
            else if (data[offset] == 20)
            {
                return (byte[])this.cache.getRaw(ByteCodec.
                        read(data, offset + 1, 4));
            }
            else
            {
                return this.overflow.readBytesCompact(data, offset);
            }
        }
    }

    /**
     * Read value as binary data into the given buffer and return the data length.
     * @param data encoded row data
     * @param offset position of the value in data
     * @param buffer to read
     * @param idx start position
     * @param size of data to read
     * @return size to read
     * @throws SQLException if the value can't be read
     */
    public int readBytesInto(byte[] data, int offset,
                             byte[] buffer, int idx, int size) throws
            SQLException
    {
        if (this.inlineMode)
        {
            int c = ByteCodec.read(data, offset, 4);
            if (c > 0) // inline cache
            {
                byte[] b = (byte[])this.cache.getRaw(c);
                // Copies at most size bytes but returns the full stored length: a 30-byte value
                // with size 10 copies 10 bytes and returns 30. A size of 0 or less copies
                // everything.
                if (size <= 0 || size > b.length)
                    size = b.length;
                System.arraycopy(b, 0, buffer, idx, size);
                return b.length;
            }
            else // Overflow area
            {
                return this.overflow.readBytesIndexedInto( -c, buffer, idx,
                                                size);
            }
        }
        else  // compact mode
        {
            byte base = data[offset];
            if (base < 0 || base >= 20)
            {
                if (base == 20)
                {
                    byte[] b = (byte[])this.cache.getRaw(
                            ByteCodec.read(data, offset + 1, 4));
                    if (size <= 0 || size > b.length)
                        size = b.length;
                    System.arraycopy(b, 0, buffer, idx, size);
                    return b.length;
                }
                else
                    return this.overflow.readBytesCompactInto(data, offset,
                            buffer, idx, size);
            }
            else if (base != 0) // Compact value
            {
                // Inline compact bytes are copied in full whatever size says, and the tag is
                // returned as the length; tag 0 copies nothing and returns 0.
                System.arraycopy(data, offset + 1, buffer, idx, (int)base);
            }
            return base;
        }
    }

    public int compareValues(byte[] data, int offset1,
                             byte[] data2, int offset2) throws SQLException
    {
        if (this.inlineMode)
        {
            byte[] b1 = readBytes(data, offset1);
            byte[] b2 = readBytes(data2, offset2);
            return ArgumentUtil.compare(b1, 0, b1.length, b2,
                    0, b2.length);
        }
        else // compact mode
        {
            // The lock guards this.buffer, which may hold both overflow operands at once.
            synchronized (this.buffer)
            {
                int len1;
                byte[] b1;
                byte offset = data[offset1];
                // Short values, and null as length 0, are compared in place inside the row array
                // without copying.
                if (offset >= 0 && offset < 20)
                {
                    b1 = data;
                    len1 = (int)offset;
                    offset1 = offset1 + 1;
                }
                else if (offset == 20)
                {
                    b1 = (byte[])this.cache.getRaw(
                            ByteCodec.read(data, offset1 + 1, 4));
                    len1 = b1.length;
                    offset1 = 0;
                }
                else
                {
                    // Here buffer is the shared this.buffer field; the first overflow operand is
                    // read into it starting at position 0.
                    len1 = this.overflow.readBytesCompactTo(data, offset1, buffer,
                            0);
                    b1 = this.buffer.getBuffer();
                    offset1 = 0;
                }
                offset = data2[offset2];
                int len2;
                byte[] b2;
                if (offset >= 0 && offset < 20)
                {
                    b2 = data2;
                    len2 = (int)offset;
                    offset2 += 1;
                }
                else if (offset == 20)
                {
                    b2 = (byte[])this.cache.getRaw(
                            ByteCodec.read(data2, offset2 + 1, 4));
                    len2 = b2.length;
                    offset2 = 0;
                }
                else
                {
                    // The second overflow operand is placed right after the first, e.g. at 40 if
                    // the first took 40 bytes, so both stay in the same builder.
                    len2 = this.overflow.readBytesCompactTo(data2, offset2, buffer,
                            len1);
                    b2 = this.buffer.getBuffer();
                    offset2 = len1;
                }
                // Both operands are compared as byte ranges, so a null slot compares as an empty
                // range.
                return ArgumentUtil.compare(b1, offset1, len1, b2,
                        offset2, len2);
            }
        }

    }

}
