/*
 * Keeps a growable in-memory byte buffer that is both an OutputStream and a DataOutput, and adds a
 * tagged binary encoding of common Java values. Append methods write at count and grow the backing
 * array as needed, while the put methods write at a fixed offset without moving count. Most
 * multi-byte values are big-endian, with separate little-endian variants. encodeValue writes one
 * tag byte and then a payload for that type, recursing into arrays, lists and maps, and
 * decodeObject reads the same layout back by advancing a shared int[] cursor. Values with no tag
 * go to an optional SerialHook, and otherwise to Java serialization framed by END_TAG and a
 * length.
 */
package com.valsalia.global;

import java.io.ByteArrayInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

public class SerialBuffer extends OutputStream implements DataOutput {
    /**
     * Backing storage. Only the first count bytes are valid; the rest may hold zeros or stale
     * bytes left by reset or setPosition. Growth replaces the array, so references returned by
     * getBuffer or bufferWithCapacity go stale after further writes.
     */
    private byte buffer[];

    /**
     * Number of valid bytes, and also the position where write, writeRawByte, appendInt and the
     * other append methods write next.
     */
    private int count;

    /**
     * Capacity remembered for reset, which shrinks the array back to it only after it has grown
     * more than 4096 bytes past it.
     */
    private int initialCapacity;

    /**
     * Each tag below is the first byte of a value written by encodeValue and selects a branch in
     * decodeObject. END_TAG marks the fallback layout: a 4-byte length followed by Java-serialized
     * bytes.
     */
    private static final byte END_TAG = (byte) 1;

    private static final byte NULL_TAG = (byte) 2;

    /**
     * decodeObject reads BOOLEAN_TAG with one following byte, where nonzero means true.
     * encodeValue itself writes a Boolean as a lone TRUE_TAG or FALSE_TAG.
     */
    private static final byte BOOLEAN_TAG = (byte) 3;

    private static final byte INT_TAG = (byte) 4;

    private static final byte DOUBLE_TAG = (byte) 5;

    private static final byte LONG_TAG = (byte) 6;

    private static final byte SQL_DATE_TAG = (byte) 7;

    private static final byte TIMESTAMP_TAG = (byte) 8;

    private static final byte SHORT_TAG = (byte) 9;

    private static final byte BYTE_TAG = (byte) 10;

    private static final byte CHAR_TAG = (byte) 11;

    private static final byte FLOAT_TAG = (byte) 12;

    private static final byte TIME_TAG = (byte) 13;

    private static final byte STRING_TAG = (byte) 14;

    private static final byte BYTE_ARRAY_TAG = (byte) 15;

    private static final byte CHAR_ARRAY_TAG = (byte) 16;

    private static final byte INT_ARRAY_TAG = (byte) 17;

    /**
     * OBJECT_ARRAY_TAG and the tags from OBJECT_LIST_TAG through INT_PAIRS_TAG are followed by a
     * 3-byte element count and then a 4-byte field. That field holds the byte size of everything
     * after it, and decodeObject steps over it.
     */
    private static final byte OBJECT_ARRAY_TAG = (byte) 18;

    private static final byte TRUE_TAG = (byte) 19;

    private static final byte FALSE_TAG = (byte) 20;

    private static final byte OBJECT_LIST_TAG = (byte) 21;

    private static final byte OBJECT_MAP_TAG = (byte) 22;

    private static final byte PAIR_LIST_TAG = (byte) 23;

    private static final byte INT_KEY_MAP_TAG = (byte) 24;

    private static final byte OBJECT_INT_PAIRS_TAG = (byte) 25;

    private static final byte INT_PAIRS_TAG = (byte) 26;

    /**
     * Followed by a 4-byte length, unlike the 3-byte counts of the other tags, and then the
     * toString() characters at two bytes each.
     */
    public static final byte BIG_DECIMAL_TAG = (byte) 27;

    // 内置类型之外的标签，读取时交给 SerialHook 处理
    public static final byte EXTENSION_TAG_1 = (byte) 49;

    public static final byte EXTENSION_TAG_2 = (byte) 50;

    public static final byte EXTENSION_TAG_3 = (byte) 51;

    public static final byte EXTENSION_TAG_4 = (byte) 52;

    public static final byte EXTENSION_TAG_5 = (byte) 53;

    /**
     * The Object[] class, looked up once by encodeValue and then cached. The check is an exact
     * class match, so arrays such as String[] do not take the OBJECT_ARRAY_TAG path.
     */
    static Class objectArrayClass;

    /**
     * Makes the backing array at least capacity bytes long and returns that array itself, not a
     * copy. count does not change, so a caller that fills the array directly must then set the
     * length with setPosition.
     */
    public byte[] bufferWithCapacity(int capacity) {
        if (buffer.length < capacity) {
            grow(capacity);
        }
        return buffer;
    }

    /**
     * Returns the live backing array; its valid part is the first size() bytes.
     */
    public byte[] getBuffer() {
        return buffer;
    }

    /**
     * 使用缺省容量构造内存数据流
     */
    public SerialBuffer() {
        this(16);
    }

    /**
     * 使用指定容量构造内存数据流
     */
    public SerialBuffer(int initialCapacity) {
        this.initialCapacity = initialCapacity;
        buffer = new byte[initialCapacity];
    }

    /**
     * 使用指定缓冲区构造内存数据流
     */
    public SerialBuffer(byte buffer[]) {
        // Adopts the given array without copying and treats all of it as data, so size() equals
        // its length and appends start after it.
        initialCapacity = buffer.length;
        this.buffer = buffer;
        count = buffer.length;
    }

    /**
     * 取当前存储数据大小
     */
    public int size() {
        return count;
    }

    /**
     * 清除当前已存储的数据
     */
    public void reset() {
        // Example with initialCapacity 16: an 8000-byte array exceeds it by 7984, which is more
        // than 4096, so it is replaced. A 4000-byte array is kept and only emptied by setting
        // count to 0.
        count = 0;
        if (buffer.length > initialCapacity && buffer.length - initialCapacity > 0x1000)
            buffer = new byte[initialCapacity];
    }

    /**
     * Grows to double the old length plus two, or to Integer.MAX_VALUE when that overflows, or to
     * minCapacity when that is larger. Example: length 16 with minCapacity 20 gives (16+1)*2 = 34,
     * while minCapacity 100 gives 100.
     */
    private void grow(int minCapacity) {
        int oldCapacity = buffer.length;
        int newCapacity = (oldCapacity + 1) * 2;
        if (newCapacity < 0)
            newCapacity = 0x7fffffff;
        else if (minCapacity > newCapacity)
            newCapacity = minCapacity;
        byte newBuffer[] = new byte[newCapacity];
        // Every caller here calls grow only when minCapacity exceeds the current length, so in
        // practice the whole old array is copied, bytes past count included.
        int len = buffer.length > minCapacity ? minCapacity : buffer.length;
        System.arraycopy(buffer, 0, newBuffer, 0, len);
        buffer = newBuffer;
    }

    /**
     * 将当前存储的数据转换成字符串
     */
    public String decode(String charsName) {
        return ByteEncoder.decode(buffer, 0, count, charsName);
    }

    public String toString() {
        return decode(null);
    }

    /**
     * 将当前存储的数据转换成字节数组
     */
    public byte[] toByteArray() {
        // Returns a trimmed copy of exactly count bytes, which later writes do not affect.
        byte buf[] = new byte[count];
        System.arraycopy(buffer, 0, buf, 0, count);
        return buf;
    }

    public void write(byte b[]) {
        if (b != null)
            write(b, 0, b.length);
    }

    public void write(byte b[], int off, int len) {
        // A zero or negative length writes nothing, so write(b, off, 0) never reads b.
        if (len <= 0)
            return;
        int newcount = count + len;
        if (newcount > buffer.length)
            grow(newcount);
        System.arraycopy(b, off, buffer, count, len);
        count = newcount;
    }

    public void appendBuffer(SerialBuffer cache) {
        // Appends only the valid bytes of the other buffer, reading its backing array directly.
        write(cache.buffer, 0, cache.size());
    }

    public void appendBufferRange(SerialBuffer cache, int off, int len) {
        write(cache.buffer, off, len);
    }

    public void write(int b) {
        // The single-byte OutputStream write keeps the low 8 bits of b. It doubles the array
        // itself instead of calling grow. The max with newCount covers an empty array, where
        // doubling 0 stays 0.
        int newCount = count + 1;
        if (newCount > buffer.length) {
            byte newBuf[] = new byte[Math.max(buffer.length << 1, newCount)];
            System.arraycopy(buffer, 0, newBuf, 0, count);
            buffer = newBuf;
        }
        buffer[count] = (byte) b;
        count = newCount;
    }


    /**
     * 在当前存储数据尾部加入一个字节数据
     * @param c byte 要写入的字节数据
     */
    public void writeRawByte(byte c) {
        int newCount = count + 1;
        if (newCount > buffer.length) {
            grow(newCount);
        }
        buffer[count++] = c;
    }

    /**
     * 在当前存储数据尾部加入一个4字节表示的整数
     * @param v int 要写入的整数
     * @see #putInt
     */
    public void writeInt(int v) {
        // Big-endian, through putInt at count. putInt grows the array first, so count moves only
        // after the bytes are in place.
        putInt(count, v);
        count += 4;
    }

    /**
     * 在当前存储数据尾部加入一个8字节表示的长整数
     * @param v long 要写入的长整数
     * @see #putLong
     */
    public void writeLong(long v) {
        putLong(count, v);
        count += 8;
    }

    public final void writeBoolean(boolean v) {
        // Writes a plain 1 or 0 byte as DataOutput expects, not a value tag.
        writeRawByte(v ? (byte) 1 : (byte) 0);
    }

    /**
     * 在当前存储数据尾部加入一个字节数据
     * @param v int 要写入的字节数据
     */
    public void writeByte(int v) {
        writeRawByte((byte) v);
    }

    /**
     * 在当前存储数据尾部加入一个2字节表示的短整数
     * @param v int 要写入的短整数
     * @see #writeChar
     */
    public void writeShort(int v) {
        // Keeps only the low 16 bits of v, big-endian, the same bytes writeChar produces.
        appendShort((short) v);
    }

    /**
     * 在当前存储数据尾部加入一个2字节表示的短整数
     * @param v int 要写入的短整数
     * @see #writeShort
     */
    public void writeChar(int v) {
        appendShort((short) v);
    }

    /**
     * 在当前存储数据尾部加入一个4字节表示的浮点数
     * @param v float 要写入的浮点数
     */
    public final void writeFloat(float v) {
        writeInt(Float.floatToIntBits(v));
    }

    /**
     * 在当前存储数据尾部加入一个8字节表示的双精度浮点数
     * @param v double 要写入的双精度浮点数
     */
    public final void writeDouble(double v) {
        writeLong(Double.doubleToLongBits(v));
    }

    /**
     * 在当前存储数据尾部加入一个字符串，每个字符使用两字节表示
     * @param s String 要写入的字符串
     */
    public final void writeChars(String s) {
        // Each char becomes two big-endian bytes, with no length prefix.
        int len = s.length();
        for (int i = 0; i < len; i++) {
            appendChar(s.charAt(i));
        }
    }

    /**
     * Keeps only the low 8 bits of each char, as DataOutput.writeBytes defines. For example, char
     * 0x0141 becomes byte 0x41.
     */
    public final void writeBytes(String s) {
        int len = s.length();
        for (int i = 0; i < len; i++) {
            writeRawByte((byte) s.charAt(i));
        }
    }

    /**
     * Writes only the low byte of each int, so 300 (0x12C) is stored as 0x2C.
     */
    public final void writeIntArrayAsBytes(int v[]) {
        for (int i = 0; i < v.length; i++)
            writeRawByte((byte) v[i]);
    }

    /**
     * Writes DataOutput's modified UTF-8: a 2-byte big-endian byte count, then chars 1..127 as one
     * byte, char 0 and chars 128..2047 as two bytes, and all others as three. The first pass only
     * counts bytes, so the array grows at most once before writing.
     */
    public final void writeUTF(String s) throws IOException { //以UTF8格式写入字符串
        int sLen = s.length();
        int utfCount = 0;
        int c = 0;
        for (int i = 0; i < sLen; i++) {
            c = s.charAt(i);
            if (c > 127 || c < 1)
                if (c > 2047)utfCount += 3;
                else
                    utfCount += 2;
            else
                utfCount++;
        }

        if (count + utfCount + 2 > buffer.length)
            grow(count + utfCount + 2);
        // Example: "aé" counts 1 + 2 = 3 bytes, so the prefix is 0x00 0x03, followed by 0x61,
        // 0xC3, 0xA9.
        buffer[count++] = (byte) (utfCount >>> 8 & 255);
        buffer[count++] = (byte) (utfCount >>> 0 & 255);
        int i = 0;
        // This loop copies the leading run of one-byte chars and stops at the first char that
        // needs a multi-byte form. The next loop resumes at that same index.
        for (; i < sLen; i++) {
            c = s.charAt(i);
            if (c < 1 || c > 127)
                break;
            buffer[count++] = (byte) c;
        }

        for (; i < sLen; i++) {
            c = s.charAt(i);
            if (c < 1 || c > 127) {
                if (c > 2047) {
                    // The three-byte form for chars above 2047 is 1110xxxx 10xxxxxx 10xxxxxx,
                    // built from bits 12-15, 6-11 and 0-5.
                    buffer[count++] = (byte) (224 | c >> 12 & 15);
                    buffer[count++] = (byte) (128 | c >> 6 & 63);
                    buffer[count++] = (byte) (128 | c >> 0 & 63);
                } else {
                    // The two-byte form is 110xxxxx 10xxxxxx. Char 0 also takes this branch and
                    // becomes 0xC0 0x80, so no zero byte is written for it.
                    buffer[count++] = (byte) (192 | c >> 6 & 31);
                    buffer[count++] = (byte) (128 | c >> 0 & 63);
                }
            } else {
                buffer[count++] = (byte) c;
            }
        }
    }

    /**
     * 在当前存储数据尾部加入一个按指定编码转换的字符串
     * @param s String 要写入的字符串
     * @param encoding String 使用的编码
     */
    public final void writeEncoded(String s, String encoding) {
        write(ByteEncoder.encode(s, encoding));
    }

    /**
     * 指定当前读写位置
     */
    public void setPosition(int offset) {
        // Moves count forward or back without clearing anything, so after a forward move the
        // skipped bytes keep whatever the array already held. encodeValue uses this to reserve a
        // value's full width before filling it in by index.
        if (buffer.length < offset)
            grow(offset);
        this.count = offset;
    }

    public void appendInt(int v) {
        // Same big-endian layout as writeInt.
        putInt(count, v);
        count += 4;
    }

    public void putInt(int offset, int v) {
        // May grow the array but never changes count. Bytes written past count stay outside size()
        // until count is moved.
        if (offset + 4 > buffer.length) {
            grow(offset + 4);
        }
        buffer[offset] = (byte) (v >>> 24);
        buffer[offset + 1] = (byte) (v >>> 16);
        buffer[offset + 2] = (byte) (v >>> 8);
        buffer[offset + 3] = (byte) v;
    }

    public void appendShort(short v) {
        putShort(count, v);
        count += 2;
    }

    public void putShort(int offset, short v) {
        if (offset + 2 > buffer.length) {
            grow(offset + 2);
        }
        buffer[offset] = (byte) (v >>> 8);
        buffer[offset + 1] = (byte) (v >>> 0);
    }

    public final void appendTruncatedInt(long v) {
        // Keeps only the low 32 bits of v; for example, 0x100000005L is written as 5.
        appendInt((int) v);
    }


    /**
     * 在当前存储数据尾部加入一个2字节表示的短整数
     * @param v int 要写入的短整数
     */
    public final void writeTruncatedShort(int v) {
        appendShort((short) v);
    }


    /**
     * 在当前存储数据尾部加入一个字符数据
     * @param c char 要写入的字符
     */
    public void appendChar(char c) {
        putChar(count, c);
        count += 2;
    }

    /**
     * 在当前指定位置写入一个字符数据
     * @param offset int 要写入的存放位置
     * @param c char 要写入的字符
     * @see #appendChar
     */
    public void putChar(int offset, char c) {
        if (offset + 2 > buffer.length) {
            grow(offset + 2);
        }
        buffer[offset] = (byte) (c >>> 8);
        buffer[offset + 1] = (byte) (c >>> 0);
    }

    public void putLong(int offset, long v) {
        if (offset + 8 > buffer.length) {
            grow(offset + 8);
        }
        buffer[offset] = (byte) (v >>> 56);
        buffer[offset + 1] = (byte) (v >>> 48);
        buffer[offset + 2] = (byte) (v >>> 40);
        buffer[offset + 3] = (byte) (v >>> 32);
        buffer[offset + 4] = (byte) (v >>> 24);
        buffer[offset + 5] = (byte) (v >>> 16);
        buffer[offset + 6] = (byte) (v >>> 8);
        buffer[offset + 7] = (byte) v;
    }

    public byte[] subBytes(int off, int len) {
        return ArrayUtil.copyOfRange(buffer, off, len);
    }

    public byte byteAt(int offset) {
        return buffer[offset];
    }

    /**
     * 取指定偏移位置指定长度的数据放入目标缓冲器
     * @param buf byte[] 目标缓冲器
     * @param offsetInbuf int  写入缓冲器的开始位置
     * @param readChars int    要读取数据的长度
     * @return int             已写入的数据长度，-1表示没写入数据
     */
    public int copyTo(int offset, byte buf[], int offsetInbuf, int readChars) {
        // Copies at most readChars bytes, starting at offset and stopping at count. Example: with
        // count 10, offset 7 and readChars 5 it copies 3 bytes and returns 3. An offset of 10 or
        // more copies nothing and returns -1.
        int unRead = count - offset;
        if (unRead > readChars)
            unRead = readChars;
        if (unRead > 0)
            System.arraycopy(buffer, offset, buf, offsetInbuf, unRead);
        else
            unRead = -1;
        return unRead;
    }

    public void writeAt(int offset, byte buf[], int offsetInbuf, int writeChars) throws
        SQLException {
        // Writing past the end first moves count to offset, and the gap keeps whatever bytes the
        // array held. Writing inside the data overwrites up to count and appends the rest.
        // Example: count 10, offset 8 and 5 bytes overwrite two bytes and append three, giving
        // count 13.
        if (offset > count)
            setPosition(offset);
        else if (offset < count) {
            int unWrite = count - offset;
            if (unWrite > writeChars)
                unWrite = writeChars;
            System.arraycopy(buf, offsetInbuf, buffer, offset, unWrite);
            offsetInbuf += unWrite;
            writeChars -= unWrite;
        }
        write(buf, offsetInbuf, writeChars);
    }

    public int getInt(int offset) {
        // Reads a big-endian int, the inverse of putInt. Masking each byte with 255 keeps its sign
        // bit from spreading.
        return (buffer[offset + 3] & 255) + ( (buffer[offset + 2] & 255) << 8) +
            ( (buffer[offset + 1] & 255) << 16) +
            ( (buffer[offset] & 255) << 24);
    }

    public int getUnsignedByte(int offset) {
        return buffer[offset] & 255;
    }

    /**
     * Reads chars bytes as little-endian, starting from the highest address. With chars 4, a top
     * byte of 0x80 or more gives a negative int; with more than 4 chars, the first bytes read are
     * shifted out.
     */
    public int getUnsignedLittleEndian(int offset, int chars) {
        int v = 0;
        for (int i = offset + chars - 1; i >= offset; i--)
            v = (v << 8) + (buffer[i] & 255);
        return v;
    }

    public void writeIntLittleEndian(int v) {
        putIntLittleEndian(count, v);
        count += 4;
    }

    public void putIntLittleEndian(int offset, int v) {
        if (offset + 4 > buffer.length) {
            grow(offset + 4);
        }
        // Writes the low byte first, shifting v right by 8 bits for each byte.
        for (int i = 0; i < 4; i++, v >>>= 8) {
            buffer[offset + i] = (byte) (v & 255);
        }
    }

    /**
     * Little-endian like getUnsignedLittleEndian, but accumulated into a long.
     */
    public long readUnsignedLong(int offset, int chars) {
        long v = 0L;
        for (int i = offset + chars - 1; i >= offset; i--)
            v = (v << 8) + (buffer[i] & 255);
        return v;
    }

    public void appendLong(long v) {
        // Unlike writeLong, which is big-endian, this appends the 8 bytes little-endian.
        putLongLittleEndian(count, v);
        count += 8;
    }

    public void putLongLittleEndian(int offset, long v) {
        if (offset + 8 > buffer.length) {
            grow(offset + 8);
        }
        for (int i = 0; i < 8; i++, v >>>= 8) {
            buffer[offset + i] = (byte) (v & 255L);
        }
    }

    public void appendShortLittleEndian(int v) {
        putShortLittleEndian(count, v);
        count += 2;
    }

    public void insertByte(int offset, byte v) {
        // Shifts the bytes from offset up to count up by one and inserts v there. offset may equal
        // count, which appends.
        if (offset > count || offset < 0)
            throw new IndexOutOfBoundsException("Index: " + offset + ", Size: " + count);
        if (count + 1 > buffer.length)
            grow(count + 1);
        System.arraycopy(buffer, offset, buffer, offset + 1, count - offset);
        buffer[offset] = v;
        count++;
    }

    /**
     * Inserts two bytes in little-endian order, low byte first.
     */
    public void insertShort(int offset, int v) {
        if (offset > count || offset < 0)
            throw new IndexOutOfBoundsException("Index: " + offset + ", Size: " + count);
        if (count + 2 > buffer.length)
            grow(count + 2);
        System.arraycopy(buffer, offset, buffer, offset + 2, count - offset);
        putShortLittleEndian(offset, v);
        count += 2;
    }

    public void putShortLittleEndian(int offset, int v) {
        if (offset + 2 > buffer.length) {
            grow(offset + 2);
        }
        buffer[offset] = (byte) (v & 255);
        buffer[offset + 1] = (byte) (v >>> 8 & 255);
    }

    public void putByte(int offset, byte v) {
        if (offset + 1 > buffer.length) {
            grow(offset + 1);
        }
        buffer[offset] = v;
    }

    public void appendFill(int v, byte fill) {
        // Appends v copies of fill at the end.
        insertFill(count, v, fill);
    }

    public void insertFill(int offset, int fillLen, byte fill) {
        // Non-positive lengths and offsets outside 0..count return without writing, instead of
        // throwing as insertByte does.
        if (fillLen <= 0)
            return;
        if (offset > count || offset < 0)
            return;
        int len = count + fillLen;
        if (len > buffer.length)
            grow(len);
        System.arraycopy(buffer, offset, buffer, offset + fillLen, count - offset);
        ArrayUtil.fill(buffer, offset, fillLen, fill);
        count = len;
    }

    /**
     * Reverses the first count bytes in place by swapping i with count-1-i. Example with count 5:
     * i starts at (4-1)>>1 = 1, swapping 1 with 3 and then 0 with 4, and the middle byte stays.
     * For count 0 or 1 the start index is -1 and the loop does not run.
     */
    public void reverse() {
        int len = count - 1;
        for (int i = (len - 1) >> 1; i >= 0; i--) {
            byte temp = buffer[i];
            buffer[i] = buffer[len - i];
            buffer[len - i] = temp;
        }
    }

    public void removeRange(int offset, int len) {
        if (len <= 0)
            return;
        // A range that reaches or passes the end truncates the data at offset; otherwise the tail
        // is shifted down by len.
        if (offset + len >= count)
            count = offset;
        else {
            System.arraycopy(buffer, offset + len, buffer, offset, count - offset - len);
            count -= len;
        }
    }

/**
 * Appends one tagged value at the end. With no hook, types that have no tag go straight to Java
 * serialization.
 */
public final void writeObject(Object o) throws SQLException {
	encodeValue(this, o,null);
}

public final void writeObject(Object o,SerialHook hook) throws SQLException {
	encodeValue(this, o,hook);
}
/**
 * Each branch first reserves the value's full width with setPosition, then writes the tag and
 * payload by index into out.buffer. A value above its branch's size limit of 0x10000 elements or
 * chars, or of a type no branch matches, falls through to the hook and then to END_TAG
 * serialization at the end.
 */
private final static void encodeValue(SerialBuffer out, Object key,SerialHook hook) throws SQLException {
// Start of this value. Each branch then uses it as its own write index and advances it.
int offset = out.size();
if(key instanceof byte[] ) {
	byte [] bytes=(byte[])key;
	// Arrays longer than 0x10000 skip the tagged form and fall through to the hook or to
	// serialization.
	if(bytes.length>0x10000) ;
	else {
		out.setPosition(offset+4+bytes.length);
		// Read only after setPosition, because that call may have replaced the array.
		byte[] buffer = out.buffer;
		buffer[offset++] = BYTE_ARRAY_TAG;
		// Layout is tag, 3-byte length and then the raw bytes, so reserving 4 + length covers it
		// exactly.
		ByteCodec.writeBigEndian(bytes.length,buffer, offset, 3);
		offset += 3;
		System.arraycopy(bytes, 0, buffer, offset, bytes.length);
		return;
	}
}
else if (key == null) {
    out.writeRawByte(NULL_TAG);
    return;
}
else if(key.getClass().equals(objectArrayClass == null ? objectArrayClass = classForName("[Ljava.lang.Object;") : objectArrayClass)) {	Object [] array=(Object[])key;
	if(array.length>0x10000) ;
	else{
		// Reserves the tag, the 3-byte count and a 4-byte size field. The elements are then
		// appended by recursive calls, which move count themselves.
		out.setPosition(offset+8);
		byte[] buffer = out.buffer;
		buffer[offset++] = OBJECT_ARRAY_TAG;
		ByteCodec.writeBigEndian(array.length,buffer, offset, 3);
		offset += 3;
		for (int i = 0; i < array.length; i++) {
			encodeValue(out,array[i],hook);
		}
		// offset now points at the 4-byte size field, so size() - offset - 4 is the byte size of
		// all encoded elements. It must be written through out.buffer, not the local buffer,
		// because nested encodes may have grown and replaced the array.
		ByteCodec.writeBigEndian(out.size() - offset - 4, out.buffer, offset, 4);
		return;
	}
}
else if (key instanceof String) {
    String s = (String) key;
    int len = s.length();
    if (len <= 0x10000) {
        // Layout is tag, 3-byte length and then each char as two big-endian bytes. Example "Hi":
        // 14, 0, 0, 2, 0, 72, 0, 105, the eight bytes reserved as 4 + (2 << 1).
        out.setPosition(offset + 4 + (len << 1));
        byte[] buffer = out.buffer;
        buffer[offset++] = STRING_TAG;
        ByteCodec.writeBigEndian(len, buffer, offset, 3);
        offset += 3;
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            buffer[offset++] = (byte) (c >>> 8);
            buffer[offset++] = (byte) (c);
        }
        return;

    }
}
else if (key instanceof Number) {
    // Only the boxed types tested below get a tag; other Number subclasses fall through to the
    // hook or to serialization.
    if (key instanceof Integer) {
        int v = ( (Integer) key).intValue();
        out.setPosition(offset + 5);
        byte[] buffer = out.buffer;
        buffer[offset++] = INT_TAG;
        ByteCodec.writeBigEndian(v, buffer, offset, 4);
        return;
    }
    else if (key instanceof Double) {
        long v = KeyEquality.doubleBits( ( (Double) key).doubleValue());
        out.setPosition(offset + 9);
        byte[] buffer = out.buffer;
        buffer[offset++] = DOUBLE_TAG;
        ByteCodec.writeBigEndian(v, buffer, offset, 8);
        return;
    }
    else if (key instanceof Long) {
        long v = ( (Long) key).longValue();
        out.setPosition(offset + 9);
        byte[] buffer = out.buffer;
        buffer[offset++] = LONG_TAG;
        ByteCodec.writeBigEndian(v, buffer, offset, 8);
        return;
    }
    else if (key instanceof Short) {
        int v = ( (Short) key).shortValue();
        // The payload is two big-endian bytes, so with the tag the value takes 3 bytes; Character
        // uses the same layout.
        out.setPosition(offset + 3);
        byte[] buffer = out.buffer;
        buffer[offset++] = SHORT_TAG;
        buffer[offset++] = (byte) (v >>> 8);
        buffer[offset++] = (byte) (v);
        return;
    }
    else if (key instanceof Byte) {
        int v = ( (Byte) key).byteValue();
        out.setPosition(offset + 2);
        byte[] buffer = out.buffer;
        buffer[offset++] = BYTE_TAG;
        buffer[offset++] = (byte)v;
        return;
    }
    else if(key instanceof Float)
    	{
        int v=Float.floatToIntBits(((Float)key).floatValue());
        out.setPosition(offset+5);
        byte [] buffer=out.buffer;
        buffer[offset++]=FLOAT_TAG;
        ByteCodec.writeBigEndian(v,buffer,offset,4);
        return;
    }
    else if(key instanceof BigDecimal){
 // Stored as its toString() text. Example: 1.50 becomes the 4 chars "1.50", reserving 5 + 8 = 13
 // bytes.
 String str=key.toString();
 int len=str.length();
 out.setPosition(offset+5+(len<<1));
 byte [] buffer=out.buffer;
 buffer[offset++]=BIG_DECIMAL_TAG;
 ByteCodec.writeBigEndian(len,buffer,offset,4);
 offset+=4;
 for(int i=0; i<len;i++)
 {
 char c=str.charAt(i);
 buffer[offset++]=(byte)(c>>>8);
 buffer[offset++]=(byte)(c);
 }
 return;
}
}
else if (key instanceof Boolean) {
    // A Boolean is a single tag byte with no payload.
    out.setPosition(offset + 1);
    out.buffer[offset] = ( (Boolean) key).booleanValue() ? TRUE_TAG :
        FALSE_TAG;
    return;
}
else if(key instanceof Date)
{
    // These three Date subclasses each store only the getTime() milliseconds as 8 bytes. A plain
    // java.util.Date matches none of them and falls through.
    if(key instanceof java.sql.Date)
    {
        long v=((java.sql.Date)key).getTime();
        out.setPosition(offset+9);
        byte [] buffer=out.buffer;
        buffer[offset++]=SQL_DATE_TAG;
        ByteCodec.writeBigEndian(v,buffer,offset,8);
        return;
    }
    else
if(key instanceof Timestamp)
    {
        long v=((Timestamp)key).getTime();
        out.setPosition(offset+9);
        byte [] buffer=out.buffer;
        buffer[offset++]=TIMESTAMP_TAG;
        ByteCodec.writeBigEndian(v,buffer,offset,8);
        return;
    }
    else
 if(key instanceof Time)
    {
        long v=((Time)key).getTime();
        out.setPosition(offset+9);
        byte [] buffer=out.buffer;
        buffer[offset++]=TIME_TAG;
        ByteCodec.writeBigEndian(v,buffer,offset,8);
        return;
    }
}
else if(key instanceof int[])
{
    int [] keys=(int[])key;
    if(keys.length<=0x10000)
    {
        // Reserves the tag, the 3-byte count and four big-endian bytes for each int.
        out.setPosition(offset+4+4*keys.length);
        byte [] buffer=out.buffer;
        buffer[offset++]=INT_ARRAY_TAG;
        ByteCodec.writeBigEndian(keys.length,buffer,offset,3);
        offset+=3;
        for(int i=0; i<keys.length;i++)
        {
		buffer[offset++]=(byte)(keys[i]>>>24);
		buffer[offset++]=(byte)(keys[i]>>>16);
		buffer[offset++]=(byte)(keys[i]>>>8);
		buffer[offset++]=(byte)(keys[i]);
	}
	return;
    }
}
else if(key instanceof char[])
{
    char [] ch=(char[])key;
    if(ch.length<=0x10000)
    {
        out.setPosition(offset+4+2*ch.length);
        byte [] buffer=out.buffer;
        buffer[offset++]=CHAR_ARRAY_TAG;
        ByteCodec.writeBigEndian(ch.length,buffer,offset,3);
        offset+=3;
        for(int i=0; i<ch.length;i++)
        {
		buffer[offset++]=(byte)(ch[i]>>>8);
		buffer[offset++]=(byte)(ch[i]);
	}
	return;
    }
}
else if(key instanceof Character)
{
	char ch=((Character)key).charValue();
        out.setPosition(offset+3);
        byte [] buffer=out.buffer;
        buffer[offset++]=CHAR_TAG;
		buffer[offset++]=(byte)(ch>>>8);
		buffer[offset++]=(byte)(ch);
	return;
}
else if (key instanceof AbstractArrayList) {
    AbstractArrayList list = (AbstractArrayList) key;
    // Same framing as Object[]: tag, 3-byte count and a 4-byte size field filled in after the
    // elements. decodeObject rebuilds the list as an ObjectArrayList.
    out.setPosition(offset + 8);
    byte[] buffer = out.buffer;
    buffer[offset++] = OBJECT_LIST_TAG;
    ByteCodec.writeBigEndian(list.size(), buffer, offset, 3);
    offset += 3;
    for (int i = 0; i < list.size(); i++) {
        encodeValue(out, list.get(i), hook);
    }
    ByteCodec.writeBigEndian(out.size() - offset - 4, out.buffer, offset, 4);
    return;
}
else if (key instanceof ObjectHashtable) {
    ObjectHashtable map = (ObjectHashtable) key;
    if (map.size() <= 0x10000) {
        out.setPosition(offset + 8);
        byte[] buffer = out.buffer;
        buffer[offset++] = OBJECT_MAP_TAG;
        ByteCodec.writeBigEndian(map.size(), buffer, offset, 3);
        offset += 3;
        // The ignore-case flag byte goes right after the size field, is counted in that size, and
        // is read back before the entries.
        out.writeRawByte(map.isIgnoreCase() ? (byte) 1 : (byte) 0);
        // The result of entries() is used as two parallel arrays: row 0 holds the keys and row 1
        // the values at the same index.
        Object[][] keyValuePairs = map.entries();
        Object[] keys = keyValuePairs[0];
        Object[] values = keyValuePairs[1];
        for (int i = 0; i < keys.length; i++) {
            encodeValue(out, keys[i], hook);
            encodeValue(out, values[i], hook);
        }
        ByteCodec.writeBigEndian(out.size() - offset - 4, out.buffer, offset, 4);
        return;
    }
}
else if (key instanceof HashTable) {
    HashTable map = (HashTable) key;
    if (map.size() <= 0x10000) {
        out.setPosition(offset + 8);
        byte[] buffer = out.buffer;
        buffer[offset++] = INT_KEY_MAP_TAG;
        ByteCodec.writeBigEndian(map.size(), buffer, offset, 3);
        offset += 3;
        // Int keys are written as raw 4-byte big-endian ints with no tag, while each value is a
        // full tagged encoding.
        int[] keys = map.keys();
        Object[] values = map.values();
        for (int i = 0; i < keys.length; i++) {
            out.appendInt(keys[i]);
            encodeValue(out, values[i], hook);
        }
        ByteCodec.writeBigEndian(out.size() - offset - 4, out.buffer, offset, 4);
        return;
    }
}
else if (key instanceof IntHashtable) {
    IntHashtable map = (IntHashtable) key;
    if (map.size() <= 0x10000) {
        out.setPosition(offset + 8);
        byte[] buffer = out.buffer;
        buffer[offset++] = OBJECT_INT_PAIRS_TAG;
        ByteCodec.writeBigEndian(map.size(), buffer, offset, 3);
        offset += 3;
        out.writeRawByte(map.isIgnoreCase() ? (byte) 1 : (byte) 0);
        // The reverse of the previous layout: tagged keys and raw int values, plus the ignore-case
        // flag byte.
        Object[] keys = map.keys();
        int[] values = map.values();
        for (int i = 0; i < keys.length; i++) {
            encodeValue(out, keys[i], hook);
            out.appendInt(values[i]);
        }
        ByteCodec.writeBigEndian(out.size() - offset - 4, out.buffer, offset, 4);
        return;
    }
}
else if (key instanceof IntPairs) {
    IntPairs map = (IntPairs) key;
    if (map.size() <= 0x10000) {
        out.setPosition(offset + 8);
        byte[] buffer = out.buffer;
        buffer[offset++] = INT_PAIRS_TAG;
        ByteCodec.writeBigEndian(map.size(), buffer, offset, 3);
        offset += 3;
        // Keys and values are both raw ints, so after the header each entry takes exactly 8 bytes.
        int[] keys = map.keys();
        int[] values = map.values();
        for (int i = 0; i < keys.length; i++) {
            out.appendInt(keys[i]);
            out.appendInt(values[i]);
        }
        ByteCodec.writeBigEndian(out.size() - offset - 4, out.buffer, offset, 4);
        return;
    }
}
else if (key instanceof ObjectPairList) {
    ObjectPairList map = (ObjectPairList) key;
    if (map.size() <= 0x10000) {
        out.setPosition(offset + 8);
        byte[] buffer = out.buffer;
        buffer[offset++] = PAIR_LIST_TAG;
        ByteCodec.writeBigEndian(map.size(), buffer, offset, 3);
        offset += 3;
        Object[] keys = map.keys();
        Object[] values = map.values();
        for (int i = 0; i < keys.length; i++) {
            encodeValue(out, keys[i], hook);
            encodeValue(out, values[i], hook);
        }
        ByteCodec.writeBigEndian(out.size() - offset - 4, out.buffer, offset, 4);
        return;
    }

}
// The hook sees every value not handled above. If it returns true it has written the value itself,
// and nothing more is added here.
if (hook != null && hook.writeValue(out, key))
	return;
// Fallback frame: END_TAG, a 4-byte length field, then the ObjectOutputStream bytes. offset is
// moved onto the length field so the final line can compute the length.
out.writeRawByte(END_TAG);
offset++;
out.setPosition(offset + 4);
ObjectOutputStream oos = null;
try {
    // The stream writes straight into this buffer, which is an OutputStream, after the reserved
    // length field.
    oos = new ObjectOutputStream(out);
    oos.writeObject(key);
    oos.flush();
}
catch (IOException ex) {
    throw ErrorFactory.create(key, "a byte[] object");
}
finally {
    try {
        if (oos != null) {
            oos.close();
        }
    }
    catch (IOException ex) {}
}
// The length of the serialized bytes alone, without the tag or the length field.
ByteCodec.writeBigEndian(out.size() - offset - 4, out.buffer, offset, 4);
}

/**
 * Always decodes from index 0 with a fresh cursor, so it returns the first value in the buffer.
 * The 3-element cursor also turns on the repeat check in the hook path of decodeObject.
 */
public final Object readObject() throws SQLException {
	return decodeObject(buffer, new int[3],null);
}

public final Object readObject(SerialHook hook) throws SQLException {
	return decodeObject(buffer, new int[3],hook);
}

/**
 * offset[0] is the read cursor, shared by all recursive calls and left just past the decoded
 * value. Passing the same array again reads the next value.
 */
public static Object decodeObject(byte[]buffer,int []offset) throws SQLException {
	return decodeObject(buffer,offset,null);
}
public static Object decodeObject(byte[]buffer,int []offset,SerialHook hook) throws SQLException {
int len ;
// Reads the tag and moves the cursor past it. END_TAG, or an unknown tag when hook is null, leaves
// the switch and is read below as a length-framed Java-serialized object.
switch(buffer[offset[0]++]) {
case END_TAG:
break;
case STRING_TAG:
len = ByteCodec.readBigEndian(buffer, offset[0], 3);
offset[0] += 3;
// Rebuilds each char from two big-endian bytes, the reverse of the String branch in encodeValue.
StringBuffer sb = new StringBuffer(len);
for (int i = 0; i < len; i++){
	sb.append((char) ( (buffer[offset[0] + 1] & 0xff) +
		( (buffer[offset[0]] & 0xff) << 8)));
	offset[0]+=2;
}
return sb.toString();

case INT_TAG:
// The cursor moves first, and the value is then read from the 4 bytes just passed.
offset[0] += 4;
return ValueCache.integerOf(ByteCodec.readBigEndian(buffer, offset[0] - 4, 4));
case LONG_TAG:
offset[0]+=8;
return ValueCache.longOf(ByteCodec.readBigEndianLong(buffer, offset[0] - 8, 8));
case DOUBLE_TAG:
offset[0] += 8;
return ValueCache.doubleFromBits(ByteCodec.readBigEndianLong(buffer, offset[0] - 8, 8));
case BYTE_TAG:
return new Byte(buffer[offset[0]++]);
case NULL_TAG:return null;
case BOOLEAN_TAG:
return buffer[offset[0]++] != 0 ? Boolean.TRUE : Boolean.FALSE;
case TRUE_TAG:
return Boolean.TRUE;
case FALSE_TAG:
return Boolean.FALSE;
case SHORT_TAG:
offset[0] += 2;
return new Short((short) ( (buffer[offset[0] - 1] & 0xff) +
			   ( (buffer[offset[0] - 2] & 0xff) << 8)));

case CHAR_TAG:
offset[0] += 2;
return new Character((char) ( (buffer[offset[0] - 1] & 0xff) +
			     ( (buffer[offset[0] - 2] & 0xff) << 8)));
case FLOAT_TAG:
offset[0] += 4;
return new Float(Float.intBitsToFloat(ByteCodec.readBigEndian(buffer, offset[0] - 4, 4)));
case BIG_DECIMAL_TAG:
offset[0] += 4;
len = ByteCodec.readBigEndian(buffer, offset[0] - 4, 4);
sb = new StringBuffer(len);
for (int i = 0; i < len; i++){
	sb.append((char) ( (buffer[offset[0] + 1] & 0xff) +
		( (buffer[offset[0]] & 0xff) << 8)));
	offset[0]+=2;
}
return KeyEquality.toBigDecimal(sb.toString());
case SQL_DATE_TAG:
offset[0] += 8;
return ValueCache.dateOf(ByteCodec.readBigEndianLong(buffer, offset[0]-8, 8));
case TIMESTAMP_TAG:
offset[0] += 8;
return ValueCache.timestampOf(ByteCodec.readBigEndianLong(buffer, offset[0]-8, 8));
case TIME_TAG:
offset[0] += 8;
return new Time(ByteCodec.readBigEndianLong(buffer, offset[0]-8, 8));
case INT_ARRAY_TAG:
len = ByteCodec.readBigEndian(buffer, offset[0], 3);
offset[0] += 3;
int [] intArray=new int[len];
for (int i = 0; i < len; i++) {
	intArray[i]= 		ByteCodec.readBigEndian(buffer, offset[0], 4);
	offset[0]+=4;
}
return intArray;
case CHAR_ARRAY_TAG:
len = ByteCodec.readBigEndian(buffer, offset[0], 3);
offset[0] += 3;
char [] charArray=new char[len];
for (int i = 0; i < len; i++) {
	charArray[i]= (char) ( (buffer[offset[0] + 1] & 0xff) +
		( (buffer[offset[0]] & 0xff) << 8));
	offset[0]+=2;
}
return charArray;
case BYTE_ARRAY_TAG:
len = ByteCodec.readBigEndian(buffer, offset[0], 3);
offset[0] += 3;
byte[] bytes=new byte[len];
System.arraycopy(buffer, offset[0], bytes, 0, len);
offset[0]+=len;
return bytes; 
case OBJECT_ARRAY_TAG:
len = ByteCodec.readBigEndian(buffer, offset[0], 3);
offset[0] += 3;
Object []objectArray=new Object[len];
// Skips the 4-byte size field; the elements are decoded one by one instead.
offset[0]+=4;
for (int i = 0; i < len; i++) {
	objectArray[i]= 		decodeObject(buffer,offset,hook);
}
return objectArray;
case OBJECT_LIST_TAG:
len = ByteCodec.readBigEndian(buffer, offset[0], 3);
offset[0] += 3;
ObjectArrayList list=ObjectArrayList.ofSize(len);
offset[0]+=4;
for (int i = 0; i < len; i++) {
	list.set(i,		decodeObject(buffer,offset,hook));
}
return list;
case OBJECT_MAP_TAG:
len = ByteCodec.readBigEndian(buffer, offset[0], 3);
// 7 skips the 3-byte count and the 4-byte size field, landing on the ignore-case flag byte.
offset[0] += 7;
ObjectHashtable omap=new ObjectHashtable(len,buffer[offset[0]++]!=0);
for (int i = 0; i < len; i++) {
	// Java evaluates arguments left to right, so the key is decoded before the value, in the same
	// order they were encoded.
	omap.put(decodeObject(buffer,offset,hook),decodeObject(buffer,offset,hook));
}
return omap;
case PAIR_LIST_TAG:
len = ByteCodec.readBigEndian(buffer, offset[0], 3);
// This layout has no flag byte, so the entries start right after the size field.
offset[0] += 7;
ObjectPairList olist=new ObjectPairList();
for (int i = 0; i < len; i++) {
	olist.add(decodeObject(buffer,offset,hook),decodeObject(buffer,offset,hook));
}
return olist;
case INT_KEY_MAP_TAG:
len = ByteCodec.readBigEndian(buffer, offset[0], 3);
offset[0] += 7;
HashTable hmap=new HashTable(len);
for (int i = 0; i < len; i++) {
	int k= 		ByteCodec.readBigEndian(buffer, offset[0], 4);
	offset[0]+=4;
	hmap.put(k ,decodeObject(buffer,offset,hook));
}
return hmap;
case OBJECT_INT_PAIRS_TAG:
len = ByteCodec.readBigEndian(buffer, offset[0], 3);
offset[0] += 7;
IntHashtable iimap=new IntHashtable(len,buffer[offset[0]++]!=0);
for (int i = 0; i < len; i++) {
	// The key is decoded first and moves the cursor, so the raw int read here is the one that
	// follows the key.
	iimap.put(decodeObject(buffer,offset,hook),ByteCodec.readBigEndian(buffer, offset[0], 4));
	offset[0]+=4;
}
return iimap;
case INT_PAIRS_TAG:
len = ByteCodec.readBigEndian(buffer, offset[0], 3);
offset[0] += 7;
IntPairs iamap=new IntPairs(len);
for (int i = 0; i < len; i++) {
	int key=ByteCodec.readBigEndian(buffer, offset[0], 4);
	offset[0]+=4;
	iamap.put(key ,ByteCodec.readBigEndian(buffer, offset[0], 4));
	offset[0]+=4;
}
return iamap;
default:
    if(hook!=null){
        // Steps back onto the tag so the hook sees the whole value.
        offset[0]--;
        // With a 3-element cursor, offset[1] holds the last position handed to the hook plus one.
        // Seeing the same position on the next hook call means the cursor did not advance, and
        // that is reported as dirty data. The +1 keeps the initial 0 from matching position 0.
        if(offset.length==3) {
        	if(offset[0]+1==offset[1]) throw ErrorFactory.create("Dirty data while reading serialized object",393216);
        	offset[1]=offset[0]+1;
        }
        return hook.readValue(buffer,offset);
    }
}
// Serialized frame: a 4-byte length, then that many bytes read by an ObjectInputStream over just
// that slice.
len = ByteCodec.readBigEndian(buffer, offset[0], 4);
offset[0] += 4;
ByteArrayInputStream bais = null;
ObjectInputStream ois = null;
try {
    bais = new ByteArrayInputStream(buffer, offset[0], len);
    ois = new ObjectInputStream(bais);
    // Moving the cursor before readObject leaves it after the frame, because the stream keeps its
    // own position within the slice.
    offset[0]+=len;
    return ois.readObject();
}
catch (ClassNotFoundException cnfe) {
      throw ErrorFactory.create("Class not found: "+cnfe.toString()+" while reading serialized object",393216);
	}
catch(IOException ioex){
      throw ErrorFactory.create(ioex.toString()+" while reading serialized object",393216);
}
finally {
    try {
        if (ois != null)
            ois.close();
    }
    catch (IOException ex) {}
    try {
        if (bais != null)
            bais.close();
    }
    catch (IOException ex) {}
}
}

/**
 * Writes v as ASCII decimal. Digits come out least significant first, and each one is inserted at
 * the same position just after any sign, pushing earlier digits right: 305 gives "5", then "05",
 * then "305".
 */
public void writeDecimalInt(int v) {
    if (v == 0)
        writeRawByte((byte) '0');
    else {
        if (v < 0) {
            writeRawByte((byte) '-');
            // For Integer.MIN_VALUE the negation stays negative. Math.abs on each remainder still
            // gives the right digit, and division toward zero still ends at 0: -8 gives 8, then -4
            // gives 4, and so on.
            v = -v;
        }
        int pos = count;
        while (v != 0) {
            insertByte(pos, (byte) (48 + Math.abs(v % 10)));
            v /= 10;
        }
    }
}

/**
 * Works like writeDecimalInt, for long values, including Long.MIN_VALUE.
 */
public void writeDecimalLong(long v) {
    if (v == 0)
        writeRawByte((byte) '0');
    else {
        if (v < 0) {
            writeRawByte((byte) '-');
            v = -v;
        }
        int pos = count;
        while (v != 0) {
            insertByte(pos, (byte) (48 + Math.abs(v % 10)));
            v /= 10;
        }
    }
}

/**
 * Turns a missing class into NoClassDefFoundError, an unchecked error, so encodeValue can call it
 * inline without handling a checked exception.
 */
static Class classForName(String s) {
    try {
        return Class.forName(s);

    }
    catch (ClassNotFoundException ex) {
        throw new NoClassDefFoundError(ex.getMessage());
    }
}

}
