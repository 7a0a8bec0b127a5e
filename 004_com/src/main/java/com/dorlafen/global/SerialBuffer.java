/*
 * A growable byte array with a count of valid bytes, written through the OutputStream and
 * DataOutput methods or at absolute positions, and read back at given offsets. Appends grow the
 * array when needed and advance the count, while the put and set methods write at a position
 * without moving the count. encodeValue turns a value into a tag byte followed by its payload,
 * recursing into arrays, lists and maps, and falls back to a hook or Java serialization for other
 * types. decodeValue reads that format back, using an offsets array whose first entry is the read
 * position and advances as bytes are consumed.
 */
package com.dorlafen.global;

import java.io.ByteArrayInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

/**
 * The array may be longer than count; only bytes below count are content, and any code holding the
 * array from getBuffer or ensureCapacity must fetch it again after a call that can grow, since
 * growing replaces the array.
 */
public class SerialBuffer extends OutputStream implements DataOutput
{
    /**
     * Grows through grow only when the array is shorter than asked, and returns the current array
     * either way so the caller can write into it directly.
     */
    public byte[] ensureCapacity(int _minCapacity)
    {
        if (buffer.length < _minCapacity)
            grow(_minCapacity);
        return buffer;
    }

    /**
     * Returns the backing array itself, not a copy; bytes at index size() and beyond are not
     * content, and the reference goes stale once a later write grows the buffer.
     */
    public byte[] getBuffer()
    {
        return buffer;
    }
    /**
     * Starts with a 16-byte array, which is also the size reset shrinks back to.
     */
    public SerialBuffer()
    {
        this(16);
    }

    /**
     * The initial size is kept so reset can later drop an array that has grown far beyond it.
     */
    public SerialBuffer(int _initialsize)
    {
        initialSize = _initialsize;
        buffer = new byte[initialSize];
    }

    /**
     * Wraps the given array without copying and treats all its bytes as content, so writes inside
     * the existing range change the caller's array until a grow replaces it.
     */
    public SerialBuffer(byte[] _buffer)
    {
        initialSize = _buffer.length;
        buffer = _buffer;
        count = _buffer.length;
    }

    public int size()
    {
        return count;
    }

    /**
     * Sets count to zero but keeps the bytes; the array is swapped for a fresh one of the initial
     * size only when it exceeds that size by more than 4096, e.g. initial 16 and length 8192 gives
     * a new 16-byte array, while length 4000 is kept.
     */
    public void reset()
    {
        count = 0;
        if (buffer.length > initialSize && buffer.length - initialSize > 4096)
            buffer = new byte[initialSize];
    }

    /**
     * New length is twice the old length plus one, or the requested minimum when that is larger,
     * e.g. length 16 and minimum 20 gives 34, length 16 and minimum 100 gives 100; a doubling that
     * overflows int becomes Integer.MAX_VALUE. Only the first min(old length, minimum) bytes are
     * copied into the new array.
     */
    private void grow(int _mincount)
    {
        int i = (buffer.length + 1) * 2;
        if (i < 0)
            i = 0x7fffffff;
        else if (_mincount > i)
            i = _mincount;
        byte _buffer[] = new byte[i];
        int j = buffer.length <= _mincount ? buffer.length : _mincount;
        System.arraycopy(buffer, 0, _buffer, 0, j);
        buffer = _buffer;
    }


    /**
     * Decodes only bytes 0 to count through StringCodec with the given character set name.
     */
    public String decode(String charSet)
    {
        return StringCodec.decodeString(buffer, 0, count, charSet);
    }

    public String toString()
    {
        return decode(null);
    }

    public byte[] toByteArray()
    {
        return copyRange(0, count);
    }

    /**
     * Copies straight from the backing array; the range is checked by System.arraycopy against the
     * array length, not against count.
     */
    public byte[] copyRange(int _offset, int _len)
    {
        byte result[] = new byte[_len];
        System.arraycopy(buffer, _offset, result, 0, _len);
        return result;
    }

    /**
     * A null array is ignored rather than rejected.
     */
    public void write(byte data[])
    {
        if (data != null)
            write(data, 0, data.length);
    }

    /**
     * A length of zero or less writes nothing; otherwise the array is grown to fit count plus
     * length before the copy, and count advances by the length.
     */
    public void write(byte data[], int i, int j)
    {
        if (j > 0) {
            int k = count + j;
            if (k > buffer.length)
                grow(k);
            System.arraycopy(data, i, buffer, count, j);
            count = k;
        }
    }
    
    /**
     * Reads the other buffer's backing array directly, copying its first size() bytes.
     */
    public void appendBuffer(SerialBuffer _sb)
    {
        write(_sb.buffer, 0, _sb.size());
    }
    

    /**
     * The offset and length are positions in the other buffer's array and are not checked against
     * its count.
     */
    public void appendRange(SerialBuffer _sb, int _offset, int _len)
    {
        write(_sb.buffer, _offset, _len);
    }

    /**
     * Used by the OutputStream contract, including when ObjectOutputStream writes into this
     * buffer; it grows by doubling the length directly, and taking the max with count plus one
     * still gives room when the array has length zero.
     */
    public void write(int i)
    {
        int j = count + 1;
        if (j > buffer.length) {
            byte grown[] = new byte[Math.max(buffer.length << 1, j)];
            System.arraycopy(buffer, 0, grown, 0, count);
            buffer = grown;
        }
        buffer[count] = (byte)i;
        count = j;
    }

    /**
     * Growing before the store keeps buffer[count] in range; count advances by one.
     */
    public void writeRawByte(byte _b)
    {
        int pos = count + 1;
        if (pos > buffer.length)
            grow(pos);
        buffer[count++] = _b;
    }

    /**
     * Four bytes, most significant first, at the end of the content, through putInt, which grows
     * the array as needed.
     */
    public void writeInt(int _i)
    {
        putInt(count, _i);
        count += 4;
    }
    
    public void writeLong(long _v)
    {
        putLong(count, _v);
        count += 8;
    }

    /**
     * Writes only the low nbytes of the value, most significant of those first, e.g. value
     * 0x010203 with nbytes 2 appends 0x02 0x03.
     */
    public void writeLongBytes(long _v, int _nbytes)
    {
        putLongBytes(count, _v, _nbytes);
        count += _nbytes;
    }

    /**
     * Writes the tag bytes 19 or 20 rather than 1 or 0, so readBoolean and decodeValue recognise
     * them.
     */
    public final void writeBoolean(boolean _b)
    {
        writeRawByte(_b ? TAG_TRUE : TAG_FALSE);
    }

    public void writeByte(int _b)
    {
        writeRawByte((byte)_b);
    }

    /**
     * Keeps the low 16 bits, high byte first.
     */
    public void writeShort(int _s)
    {
        writeRawShort((short)_s);
    }

    public void writeChar(int _c)
    {
        writeRawShort((short)_c);
    }

    public final void writeFloat(float _f)
    {
        writeInt(Float.floatToIntBits(_f));
    }

    public final void writeDouble(double _d)
    {
        writeLong(Double.doubleToLongBits(_d));
    }

    /**
     * Two bytes per char, high byte first, with no length prefix.
     */
    public final void writeChars(String _s)
    {
        int len = _s.length();
        for (int i = 0; i < len; i++)
            writeRawChar(_s.charAt(i));
    }

    /**
     * Keeps only the low eight bits of each char, so anything above U+00FF loses its high byte.
     */
    public final void writeBytes(String _s)
    {
        int len = _s.length();
        for (int i = 0; i < len; i++)
            writeRawByte((byte)_s.charAt(i));
    }

    /**
     * Keeps only the low eight bits of each int.
     */
    public final void writeIntsAsBytes(int _ints[])
    {
        for (int i = 0; i < _ints.length; i++)
            writeRawByte((byte)_ints[i]);
    }

    /**
     * Writes a two-byte length then the modified UTF-8 form used by DataOutput: chars 1 to 127
     * take one byte, char 0 and chars up to U+07FF take two, and higher chars take three, with
     * each half of a surrogate pair encoded separately.
     */
    public final void writeUTF(String _s)
        throws IOException
    {
        int i = _s.length();
        int j = 0;
        int k = 0;
        // First pass counts the encoded bytes, e.g. "aé" needs 1 + 2 = 3 bytes.
        for (int l = 0; l < i; l++) {
            char c = _s.charAt(l);
            if (c >= '\001' && c <= '\177')
                j++;
            else
            if (c > '\u07FF')
                j += 3;
            else
                j += 2;
        }

        // Called unconditionally, so a new array at least count plus the encoded length plus two
        // is allocated even when the current one has room.
        grow(count + j + 2);
        buffer[count++] = (byte)((j >>> 8) & 0xff);
        buffer[count++] = (byte)((j >>> 0) & 0xff);
        int i1;
        // Fast path copying leading ASCII chars one byte each, stopping at the first char that
        // needs more than one byte.
        for (i1 = 0; i1 < i; i1++) {
            char c1 = _s.charAt(i1);
            if (c1 < '\001' || c1 > '\177')
                break;
            buffer[count++] = (byte)c1;
        }

        for (; i1 < i; i1++) {
            char c2 = _s.charAt(i1);
            if (c2 >= '\001' && c2 <= '\177')
                buffer[count++] = (byte)c2;
            else
            if (c2 > '\u07FF') {
                // Three-byte form: four bits in a 1110 lead byte, then two groups of six bits in
                // 10 continuation bytes.
                buffer[count++] = (byte)(0xe0 | c2 >> 12 & 0xf);
                buffer[count++] = (byte)(0x80 | c2 >> 6 & 0x3f);
                buffer[count++] = (byte)(0x80 | c2 >> 0 & 0x3f);
            } else {
                // Two-byte form, e.g. é (0xE9) gives 0xC0|3 = 0xC3 and 0x80|0x29 = 0xA9; char 0
                // becomes 0xC0 0x80, so the output never holds a zero byte.
                buffer[count++] = (byte)(0xc0 | c2 >> 6 & 0x1f);
                buffer[count++] = (byte)(0x80 | c2 >> 0 & 0x3f);
            }
        }

    }

    /**
     * The charset name is handled by StringCodec; no length prefix is written.
     */
    public final void writeEncoded(String _s, String charset)
    {
        write(StringCodec.encodeString(_s, charset));
    }

    /**
     * Can move count down as well as up; when raised, the newly exposed bytes keep whatever the
     * array held, so callers such as encodeValue reserve space this way and then overwrite it.
     */
    public void setCount(int _len)
    {
        if (buffer.length < _len)
            grow(_len);
        count = _len;
    }

    public void writeRawInt(int _i)
    {
        putInt(count, _i);
        count += 4;
    }

    /**
     * Big-endian store at an absolute position; grows as needed but leaves count unchanged, so it
     * can patch bytes already written or fill space reserved with setCount.
     */
    public void putInt(int _pos, int _i)
    {
        if (_pos + 4 > buffer.length)
            grow(_pos + 4);
        buffer[_pos] = (byte)(_i >>> 24);
        buffer[_pos + 1] = (byte)(_i >>> 16);
        buffer[_pos + 2] = (byte)(_i >>> 8);
        buffer[_pos + 3] = (byte)_i;
    }

    public void writeRawShort(short _s)
    {
        putShort(count, _s);
        count += 2;
    }

    /**
     * High byte first at an absolute position; count is not changed.
     */
    public void putShort(int _pos, short _s)
    {
        if (_pos + 2 > buffer.length)
            grow(_pos + 2);
        buffer[_pos] = (byte)(_s >>> 8);
        buffer[_pos + 1] = (byte)_s;
    }

    /**
     * Keeps the low 32 bits, e.g. 0x1_0000_0005 is written as 5.
     */
    public final void writeIntFromLong(long _i)
    {
        writeRawInt((int)_i);
    }

    public final void writeShortFromInt(int _s)
    {
        writeRawShort((short)_s);
    }

    public void writeRawChar(char _c)
    {
        putChar(count, _c);
        count += 2;
    }

    public void putChar(int _pos, char _c)
    {
        if (_pos + 2 > buffer.length)
            grow(_pos + 2);
        buffer[_pos] = (byte)(_c >>> 8);
        buffer[_pos + 1] = (byte)_c;
    }

    /**
     * Eight bytes, most significant first, at an absolute position without moving count.
     */
    public void putLong(int _pos, long l)
    {
        if (_pos + 8 > buffer.length)
            grow(_pos + 8);
        buffer[_pos] = (byte)(l >>> 56);
        buffer[_pos + 1] = (byte)(l >>> 48);
        buffer[_pos + 2] = (byte)(l >>> 40);
        buffer[_pos + 3] = (byte)(l >>> 32);
        buffer[_pos + 4] = (byte)(l >>> 24);
        buffer[_pos + 5] = (byte)(l >>> 16);
        buffer[_pos + 6] = (byte)(l >>> 8);
        buffer[_pos + 7] = (byte)l;
    }

    /**
     * Fills from the last byte back, taking the low eight bits each time, so the output is
     * big-endian over nbytes; bits above nbytes times eight are dropped.
     */
    public void putLongBytes(int _pos, long value, int nbytes)
    {
        if (_pos + nbytes > buffer.length)
            grow(_pos + nbytes);
        for (int i = nbytes - 1; i >= 0; i--) {
            buffer[_pos + i] = (byte)(value & 0xff);
            value >>>= 8;
        }
    }

    /**
     * Copy made by ArrayUtil from the backing array, bounded by the array rather than by count.
     */
    public byte[] subArray(int _offset, int len)
    {
        return ArrayUtil.copyRange(buffer, _offset, len);
    }

    public byte getByte(int index)
    {
        return buffer[index];
    }

    /**
     * Works like InputStream.read at a given position: copies at most j bytes of the content from
     * rdpos, returns how many, or -1 when rdpos is at or past count, e.g. count 10, rdpos 7, j 5
     * copies 3.
     */
    public int readBytesAt(int rdpos, byte dest[], int i, int j)
    {
        int counter = count - rdpos;
        if (counter > j)
            counter = j;
        if (counter > 0)
            System.arraycopy(buffer, rdpos, dest, i, counter);
        else
            counter = -1;
        return counter;
    }

    /**
     * Overwrites the content from offset and appends whatever runs past count, e.g. count 10,
     * offset 8, len 5 overwrites two bytes, appends three and ends with count 13. An offset past
     * count first extends count, leaving the gap bytes as the array held them.
     */
    public void writeBytesAt(int offset, byte data[], int off, int len)
        throws SQLException
    {
        if (offset > count)
            setCount(offset);
        else
        if (offset < count) {
            int bytes = count - offset;
            if (bytes > len)
                bytes = len;
            System.arraycopy(data, off, buffer, offset, bytes);
            off += bytes;
            len -= bytes;
        }
        write(data, off, len);
    }

    /**
     * Big-endian, the order putInt and writeInt use.
     */
    public int readIntAt(int _offset)
    {
        return (buffer[_offset + 3] & 0xff) + ((buffer[_offset + 2] & 0xff) << 8) + ((buffer[_offset + 1] & 0xff) << 16) + ((buffer[_offset + 0] & 0xff) << 24);
    }

    public int readUnsignedByte(int _offset)
    {
        return buffer[_offset] & 0xff;
    }

    /**
     * Little-endian: the byte at the highest index is read first and ends up most significant,
     * e.g. bytes 0x34 0x12 give 0x1234; more than four bytes shift the first ones out of the int.
     */
    public int readUnsignedBytes(int offset, int len)
    {
        int result = 0;
        for (int i = (offset + len) - 1; i >= offset; i--)
            result = (result << 8) + (buffer[i] & 0xff);
        return result;
    }

    public void writeIntLE(int v)
    {
        putIntLE(count, v);
        count += 4;
    }

    /**
     * Least significant byte first, the reverse of putInt; count is not changed.
     */
    public void putIntLE(int _offset, int v)
    {
        if (_offset + 4 > buffer.length)
            grow(_offset + 4);
        for (int i = 0; i < 4; i++) {
            buffer[_offset + i] = (byte)(v & 0xff);
            v >>>= 8;
        }
    }

    /**
     * Same little-endian reading as readUnsignedBytes but into a long, so up to eight bytes fit.
     */
    public long readLongLE(int offset, int len)
    {
        long result = 0L;
        for (int i = (offset + len) - 1; i >= offset; i--)
            result = (result << 8) + (buffer[i] & 0xff);
        return result;
    }

    public void writeLongLE(long value)
    {
        putLongLE(count, value);
        count += 8;
    }

    public void putLongLE(int offset, long v)
    {
        if (offset + 8 > buffer.length)
            grow(offset + 8);
        for (int i = 0; i < 8; i++) {
            buffer[offset + i] = (byte)(v & 0xff);
            v >>>= 8;
        }
    }

    /**
     * Little-endian two bytes via putShortLE, then count advances by two.
     */
    public void writeShortLE(int value)
    {
        putShortLE(count, value);
        count += 2;
    }

    /**
     * The offset may equal count, which appends; the tail from offset moves one place right before
     * the byte is stored.
     */
    public void insertByte(int offset, byte v)
    {
        if (offset > count || offset < 0)
            throw new IndexOutOfBoundsException((new StringBuffer()).append("Index: ").append(offset).append(", Size: ").append(count).toString());
        if (count + 1 > buffer.length)
            grow(count + 1);
        System.arraycopy(buffer, offset, buffer, offset + 1, count - offset);
        buffer[offset] = v;
        count++;
    }

    /**
     * Opens two bytes at offset and fills them little-endian, e.g. 0x1234 gives 0x34 0x12, unlike
     * writeShort which is big-endian.
     */
    public void insertShort(int offset, int value)
    {
        if (offset > count || offset < 0)
            throw new IndexOutOfBoundsException((new StringBuffer()).append("Index: ").append(offset).append(", Size: ").append(count).toString());
        if (count + 2 > buffer.length)
            grow(count + 2);
        System.arraycopy(buffer, offset, buffer, offset + 2, count - offset);
        putShortLE(offset, value);
        count += 2;
    }

    public void putShortLE(int offset, int v)
    {
        if (offset + 2 > buffer.length)
            grow(offset + 2);
        buffer[offset] = (byte)(v & 0xff);
        buffer[offset + 1] = (byte)((v >>> 8) & 0xff);
    }

    /**
     * Grows as needed but leaves count alone, so a byte set at or past count is not content until
     * count is raised.
     */
    public void setByte(int offset, byte v)
    {
        if (offset + 1 > buffer.length)
            grow(offset + 1);
        buffer[offset] = v;
    }

    public void appendFill(int len, byte fillbyte)
    {
        insertFill(count, len, fillbyte);
    }

    /**
     * Does nothing when len is zero or less or position is outside 0 to count; otherwise the tail
     * moves right by len and the gap is filled through ArrayUtil.
     */
    public void insertFill(int position, int len, byte fillbyte)
    {
        if (!(len <= 0 || position > count) && position >= 0) {
            int newcount = count + len;
            if (newcount > buffer.length)
                grow(newcount);
            System.arraycopy(buffer, position, buffer, position + len, count - position);
            ArrayUtil.fill(buffer, position, len, fillbyte);
            count = newcount;
        }
    }

    /**
     * Reverses bytes 0 to count by swapping pairs from the middle out, e.g. count 5 swaps 1 with 3
     * and 0 with 4 and leaves 2; with count 0 or 1 the start index is -1 and nothing moves.
     */
    public void reverse()
    {
        int i = count - 1;
        for (int j = i - 1 >> 1; j >= 0; j--) {
            byte tmp = buffer[j];
            buffer[j] = buffer[i - j];
            buffer[i - j] = tmp;
        }
    }

    /**
     * A range reaching or passing the end just truncates count to offset; otherwise the tail is
     * shifted left over the range. A num of zero or less does nothing.
     */
    public void removeRange(int offset, int num)
    {
        if (num > 0)
            if (offset + num >= count) {
                count = offset;
            } else {
                System.arraycopy(buffer, offset + num, buffer, offset, (count - offset) - num);
                count -= num;
            }
    }

    public final void writeObject(Object _o)
        throws SQLException
    {
        encodeValue(this, _o, null);
    }

    /**
     * The hook is asked to encode only values none of the built-in branches wrote, before Java
     * serialization is tried.
     */
    public final void writeObjectWith(Object _o, Options hook)
        throws SQLException
    {
        encodeValue(this, _o, hook);
    }

    /**
     * Writes the int tag and four value bytes through NumberCodec and returns the index just after
     * the tag, where the value bytes start; the caller must have room for five bytes from pos.
     */
    public static final int writeIntTagged(int value, byte[] buf, int pos)
    {
        buf[pos++] = TAG_INT;
        NumberCodec.putBytes(value, buf, pos, 4);
        return pos;
    }

    /**
     * Each branch reserves its bytes with setCount and then writes into the array from getBuffer,
     * which must be fetched after setCount since that may grow. Containers write a tag, a
     * three-byte element count and a four-byte placeholder, encode their elements recursively,
     * then patch the placeholder with the body length through a fresh getBuffer, because the
     * recursion may have replaced the array. Values with no branch, or past a size limit, fall to
     * the hook or to serialization.
     */
    private static final void encodeValue(SerialBuffer sb, Object _o, Options hook)
        throws SQLException
    {
        int startpos = sb.size();
        if (_o instanceof byte[]) {
            byte[] bytes = (byte[])(byte[])_o;
            // Tag, four-byte length, then the bytes; arrays longer than 65536 skip this branch and
            // go to the hook or serialization.
            if (bytes.length <= 65536) {
                sb.setCount(startpos + 5 + bytes.length);
                byte buf[] = sb.getBuffer();
                buf[startpos++] = TAG_BYTES;
                NumberCodec.putBytes(bytes.length, buf, startpos, 4);
                startpos += 4;
                System.arraycopy(bytes, 0, buf, startpos, bytes.length);
                return;
            }
        } else {
            if (_o instanceof SerialBuffer) {
                SerialBuffer sb2 = (SerialBuffer)_o;
                // An empty buffer is written as null, so it decodes as null rather than as an
                // empty byte array; any other is written as a byte array and decodes as byte[].
                if (sb2.size() == 0)
                    sb.writeRawByte(TAG_NULL);
                else {
                    sb.setCount(startpos + 5 + sb2.size());
                    byte buf[] = sb.getBuffer();
                    buf[startpos++] = TAG_BYTES;
                    NumberCodec.putBytes(sb2.size(), buf, startpos, 4);
                    startpos += 4;
                    System.arraycopy(sb2.getBuffer(), 0, buf, startpos, sb2.size());
                }
                return;
            }
            // The wrapped buffer's bytes are copied with no tag of their own, so decoding reads
            // whatever tags that content begins with.
            if (_o instanceof SerialWrapper) {
                SerialBuffer sb2 = ((SerialWrapper)_o).buffer;
                sb.setCount(startpos + sb2.size());
                byte buf[] = sb.getBuffer();
                System.arraycopy(sb2.getBuffer(), 0, buf, startpos, sb2.size());
                return;
            }
            if (_o == null) {
                sb.writeRawByte(TAG_NULL);
                return;
            }
            // An exact class match, so arrays of subclasses such as String[] subtypes or Integer[]
            // take other paths.
            if (_o.getClass().equals(String[].class)) {
                String strings[] = (String[])(String[])_o;
                if (strings.length <= 65536) {
                    // Eight bytes: tag, three-byte count and four-byte body length; after the two
                    // increments startpos points at the length field, which is patched after the
                    // elements.
                    sb.setCount(startpos + 8);
                    byte buf[] = sb.getBuffer();
                    buf[startpos++] = TAG_STRING_ARRAY;
                    NumberCodec.putBytes(strings.length, buf, startpos, 3);
                    startpos += 3;
                    for (int i = 0; i < strings.length; i++)
                        encodeValue(sb, strings[i], hook);

                    // Body length is everything written after the length field, e.g. two strings
                    // "a" and "b" take 6 bytes each, giving 12.
                    NumberCodec.putBytes((sb.size() - startpos) - 4, sb.getBuffer(), startpos, 4);
                    return;
                }
            } else
            if (_o.getClass().equals(Object[].class)) {
                Object objects[] = (Object[])(Object[])_o;
                if (objects.length <= 65536) {
                    // Same layout as the string array: tag, three-byte count, placeholder, then
                    // each element encoded recursively.
                    sb.setCount(startpos + 8);
                    byte buf[] = sb.getBuffer();
                    buf[startpos++] = TAG_OBJECT_ARRAY;
                    NumberCodec.putBytes(objects.length, buf, startpos, 3);
                    startpos += 3;
                    for (int i = 0; i < objects.length; i++)
                        encodeValue(sb, objects[i], hook);

                    NumberCodec.putBytes((sb.size() - startpos) - 4, sb.getBuffer(), startpos, 4);
                    return;
                }
            } else {
                if (_o instanceof String) {
                    String s = (String)_o;
                    try {
                        // UTF-8 is a charset every Java platform must support, so the catch below
                        // is not reached in practice. The length written is the encoded byte
                        // count, not the char count.
                        byte encoded[] = s.getBytes("UTF-8");
                        sb.setCount(startpos + 5 + encoded.length);
                        byte buf[] = sb.getBuffer();
                        buf[startpos++] = TAG_STRING;
                        NumberCodec.putBytes(encoded.length, buf, startpos, 4);
                        startpos += 4;
                        System.arraycopy(encoded, 0, buf, startpos, encoded.length);
                    }
                    catch(UnsupportedEncodingException e) { }
                    return;
                }
                // Numbers other than the listed wrapper types and BigDecimal fall through to the
                // hook or serialization.
                if (_o instanceof Number) {
                    if (_o instanceof Integer) {
                        sb.setCount(startpos + 5);
                        writeIntTagged(((Integer)_o).intValue(), sb.getBuffer(), startpos);
                        return;
                    }
                    if (_o instanceof Double) {
                        // Nine bytes: tag and eight bytes from Coerce's long form of the double.
                        long bits = Coerce.toLongBits((Double)_o);
                        sb.setCount(startpos + 9);
                        byte buf[] = sb.getBuffer();
                        buf[startpos++] = TAG_DOUBLE;
                        NumberCodec.putBytes(bits, buf, startpos, 8);
                        return;
                    }
                    if (_o instanceof Long) {
                        long longValue = ((Long)_o).longValue();
                        sb.setCount(startpos + 9);
                        byte buf[] = sb.getBuffer();
                        buf[startpos++] = TAG_LONG;
                        NumberCodec.putBytes(longValue, buf, startpos, 8);
                        return;
                    }
                    // Tag then two bytes, high first, matching the decoder's case for tag 9.
                    if (_o instanceof Short) {
                        short i = ((Short)_o).shortValue();
                        sb.setCount(startpos + 3);
                        byte buf[] = sb.getBuffer();
                        buf[startpos++] = TAG_SHORT;
                        buf[startpos++] = (byte)(i >>> 8);
                        buf[startpos++] = (byte)i;
                        return;
                    }
                    if (_o instanceof Byte) {
                        sb.setCount(startpos + 2);
                        byte buf[] = sb.getBuffer();
                        buf[startpos++] = TAG_BYTE;
                        buf[startpos++] = ((Byte)_o).byteValue();
                        return;
                    }
                    if (_o instanceof Float) {
                        int i = Float.floatToIntBits(((Float)_o).floatValue());
                        sb.setCount(startpos + 5);
                        byte buf[] = sb.getBuffer();
                        buf[startpos++] = TAG_FLOAT;
                        NumberCodec.putBytes(i, buf, startpos, 4);
                        return;
                    }
                    if (_o instanceof BigDecimal) {
                        // The decimal is stored as its toString form, two bytes per char and
                        // length counted in chars, e.g. "1.5" takes 1 + 4 + 6 = 11 bytes; the
                        // decoder rebuilds the string and converts it with Coerce.
                        String s = _o.toString();
                        int len = s.length();
                        sb.setCount((startpos + 5) + len * 2);
                        byte buf[] = sb.getBuffer();
                        buf[startpos++] = TAG_BIG_DECIMAL;
                        NumberCodec.putBytes(len, buf, startpos, 4);
                        startpos += 4;
                        for (int i = 0; i < len; i++) {
                            char c = s.charAt(i);
                            buf[startpos++] = (byte)(c >>> 8);
                            buf[startpos++] = (byte)c;
                        }

                        return;
                    }
                } else {
                    // A single tag byte carries the value; no payload follows.
                    if (_o instanceof Boolean) {
                        sb.setCount(startpos + 1);
                        sb.getBuffer()[startpos] = ((Boolean)_o).booleanValue() ? TAG_TRUE : TAG_FALSE;
                        return;
                    }
                    // Only the three java.sql subclasses get tags; a plain java.util.Date, or any
                    // other subclass, goes to the hook or serialization. Each stores the
                    // milliseconds from getTime as eight bytes.
                    if (_o instanceof Date) {
                        // java.sql.Date is tested first, then Timestamp, then Time; each is
                        // written with its own tag, so the decoder builds the matching type back.
                        if (_o instanceof java.sql.Date) {
                            long time = ((java.sql.Date)_o).getTime();
                            sb.setCount(startpos + 9);
                            byte buf[] = sb.getBuffer();
                            buf[startpos++] = TAG_SQL_DATE;
                            NumberCodec.putBytes(time, buf, startpos, 8);
                            return;
                        }
                        if (_o instanceof Timestamp) {
                            long time = ((Timestamp)_o).getTime();
                            sb.setCount(startpos + 9);
                            byte buf[] = sb.getBuffer();
                            buf[startpos++] = TAG_TIMESTAMP;
                            NumberCodec.putBytes(time, buf, startpos, 8);
                            return;
                        }
                        if (_o instanceof Time) {
                            long time = ((Time)_o).getTime();
                            sb.setCount(startpos + 9);
                            byte buf[] = sb.getBuffer();
                            buf[startpos++] = TAG_TIME;
                            NumberCodec.putBytes(time, buf, startpos, 8);
                            return;
                        }
                    } else
                    if (_o instanceof int[]) {
                        int ints[] = (int[])(int[])_o;
                        if (ints.length <= 65536) {
                            // Fixed layout with no body-length field: tag, three-byte count and
                            // four big-endian bytes per int, e.g. three ints take 4 + 12 = 16
                            // bytes.
                            sb.setCount(startpos + 4 + ints.length * 4);
                            byte buf[] = sb.getBuffer();
                            buf[startpos++] = TAG_INT_ARRAY;
                            NumberCodec.putBytes(ints.length, buf, startpos, 3);
                            startpos += 3;
                            for (int i = 0; i < ints.length; i++) {
                                buf[startpos++] = (byte)(ints[i] >>> 24);
                                buf[startpos++] = (byte)(ints[i] >>> 16);
                                buf[startpos++] = (byte)(ints[i] >>> 8);
                                buf[startpos++] = (byte)ints[i];
                            }

                            return;
                        }
                    } else
                    if (_o instanceof long[]) {
                        long l[] = (long[])(long[])_o;
                        if (l.length <= 65536) {
                            // Tag, three-byte count and eight big-endian bytes per long, again
                            // with no body length; the decoder reads it back with readLong.
                            sb.setCount(startpos + 4 + l.length * 8);
                            byte buf[] = sb.getBuffer();
                            buf[startpos++] = TAG_LONG_ARRAY;
                            NumberCodec.putBytes(l.length, buf, startpos, 3);
                            startpos += 3;
                            for (int i = 0; i < l.length; i++) {
                                buf[startpos++] = (byte)(l[i] >>> 56);
                                buf[startpos++] = (byte)(l[i] >>> 48);
                                buf[startpos++] = (byte)(l[i] >>> 40);
                                buf[startpos++] = (byte)(l[i] >>> 32);
                                buf[startpos++] = (byte)(l[i] >>> 24);
                                buf[startpos++] = (byte)(l[i] >>> 16);
                                buf[startpos++] = (byte)(l[i] >>> 8);
                                buf[startpos++] = (byte)l[i];
                            }

                            return;
                        }
                    } else
                    if (_o instanceof char[]) {
                        char chars[] = (char[])(char[])_o;
                        if (chars.length <= 65536) {
                            // Tag, three-byte count and two bytes per char, high first.
                            sb.setCount(startpos + 4 + chars.length * 2);
                            byte buf[] = sb.getBuffer();
                            buf[startpos++] = TAG_CHAR_ARRAY;
                            NumberCodec.putBytes(chars.length, buf, startpos, 3);
                            startpos += 3;
                            for (int i = 0; i < chars.length; i++) {
                                buf[startpos++] = (byte)(chars[i] >>> 8);
                                buf[startpos++] = (byte)chars[i];
                            }

                            return;
                        }
                    } else {
                        if (_o instanceof Character) {
                            char c = ((Character)_o).charValue();
                            sb.setCount(startpos + 3);
                            byte buf[] = sb.getBuffer();
                            buf[startpos++] = TAG_CHARACTER;
                            buf[startpos++] = (byte)(c >>> 8);
                            buf[startpos++] = (byte)c;
                            return;
                        }
                        // Elements are read by index from 0 to size() and encoded in order; there
                        // is no size limit check here, unlike the other containers.
                        if (_o instanceof BaseList) {
                            BaseList list = (BaseList)_o;
                            sb.setCount(startpos + 8);
                            byte buf[] = sb.getBuffer();
                            buf[startpos++] = TAG_LIST;
                            NumberCodec.putBytes(list.size(), buf, startpos, 3);
                            startpos += 3;
                            for (int i = 0; i < list.size(); i++)
                                encodeValue(sb, list.get(i), hook);

                            NumberCodec.putBytes((sb.size() - startpos) - 4, sb.getBuffer(), startpos, 4);
                            return;
                        }
                        if (_o instanceof ValueMap) {
                            ValueMap map = (ValueMap)_o;
                            if (map.size() <= 65536) {
                                // After the placeholder comes one flag byte from isFlagged,
                                // counted in the body length, then alternating encoded keys and
                                // values taken from toArrays, whose first row holds the keys and
                                // second the values.
                                sb.setCount(startpos + 8);
                                byte buf[] = sb.getBuffer();
                                buf[startpos++] = TAG_FLAGGED_MAP;
                                NumberCodec.putBytes(map.size(), buf, startpos, 3);
                                startpos += 3;
                                sb.writeRawByte(map.isFlagged() ? (byte)1 : (byte)0);
                                Object arrays[][] = map.toArrays();
                                Object keys[] = arrays[0];
                                Object values[] = arrays[1];
                                for (int i = 0; i < keys.length; i++) {
                                    encodeValue(sb, keys[i], hook);
                                    encodeValue(sb, values[i], hook);
                                }

                                NumberCodec.putBytes((sb.size() - startpos) - 4, sb.getBuffer(), startpos, 4);
                                return;
                            }
                        } else
                        if (_o instanceof IntKeyMap) {
                            IntKeyMap map = (IntKeyMap)_o;
                            if (map.size() <= 65536) {
                                // Each entry is a raw four-byte big-endian key followed by the
                                // encoded value; no flag byte is written for this map type.
                                sb.setCount(startpos + 8);
                                byte buf[] = sb.getBuffer();
                                buf[startpos++] = TAG_INT_OBJECT_MAP;
                                NumberCodec.putBytes(map.size(), buf, startpos, 3);
                                startpos += 3;
                                int keys[] = map.keys();
                                Object values[] = map.values();
                                for (int i = 0; i < keys.length; i++) {
                                    sb.writeRawInt(keys[i]);
                                    encodeValue(sb, values[i], hook);
                                }

                                NumberCodec.putBytes((sb.size() - startpos) - 4, sb.getBuffer(), startpos, 4);
                                return;
                            }
                        } else
                        if (_o instanceof ObjectIntMap) {
                            ObjectIntMap map = (ObjectIntMap)_o;
                            if (map.size() <= 65536) {
                                // Carries a flag byte like the flagged map; each entry is an
                                // encoded key followed by a raw four-byte value.
                                sb.setCount(startpos + 8);
                                byte buf[] = sb.getBuffer();
                                buf[startpos++] = TAG_OBJECT_INT_MAP;
                                NumberCodec.putBytes(map.size(), buf, startpos, 3);
                                startpos += 3;
                                sb.writeRawByte(map.isFlagged() ? (byte)1 : (byte)0);
                                Object keys[] = map.keys();
                                int values[] = map.values();
                                for (int i = 0; i < keys.length; i++) {
                                    encodeValue(sb, keys[i], hook);
                                    sb.writeRawInt(values[i]);
                                }

                                NumberCodec.putBytes((sb.size() - startpos) - 4, sb.getBuffer(), startpos, 4);
                                return;
                            }
                        } else
                        if (_o instanceof IntHashMap) {
                            IntHashMap map = (IntHashMap)_o;
                            // Size comes from getCount here; entries are two raw four-byte ints,
                            // key then value.
                            if (map.getCount() <= 65536) {
                                sb.setCount(startpos + 8);
                                byte buf[] = sb.getBuffer();
                                buf[startpos++] = TAG_INT_INT_MAP;
                                NumberCodec.putBytes(map.getCount(), buf, startpos, 3);
                                startpos += 3;
                                int keys[] = map.keys();
                                int values[] = map.values();
                                for (int i = 0; i < keys.length; i++) {
                                    sb.writeRawInt(keys[i]);
                                    sb.writeRawInt(values[i]);
                                }

                                NumberCodec.putBytes((sb.size() - startpos) - 4, sb.getBuffer(), startpos, 4);
                                return;
                            }
                        } else
                        if (_o instanceof ObjectHashMap) {
                            // Keys and values are both encoded recursively, key before value for
                            // each entry.
                            ObjectHashMap map = (ObjectHashMap)_o;
                            if (map.size() <= 65536) {
                                sb.setCount(startpos + 8);
                                byte buf[] = sb.getBuffer();
                                buf[startpos++] = TAG_HASH_MAP;
                                NumberCodec.putBytes(map.size(), buf, startpos, 3);
                                startpos += 3;
                                Object keys[] = map.keys();
                                Object values[] = map.values();
                                for (int i = 0; i < keys.length; i++) {
                                    encodeValue(sb, keys[i], hook);
                                    encodeValue(sb, values[i], hook);
                                }

                                NumberCodec.putBytes((sb.size() - startpos) - 4, sb.getBuffer(), startpos, 4);
                                return;
                            }
                        }
                    }
                }
            }
        }
        // The hook's encode returns true when it wrote the value; otherwise the object is written
        // with Java serialization after a tag and a four-byte length.
        if (hook == null || !hook.encode(sb, _o)) {
            sb.writeRawByte(TAG_SERIALIZED);
            // After this startpos points at the length field written next; setCount reserves those
            // four bytes so the serialization stream starts right after them.
            startpos++;
            sb.setCount(startpos + 4);
            ObjectOutputStream stream = null;
            try {
                // The ObjectOutputStream writes into this buffer through its own write methods;
                // closing it calls this buffer's close, which OutputStream leaves as a no-op.
                stream = new ObjectOutputStream(sb);
                stream.writeObject(_o);
                stream.flush();
            }
            catch(IOException _ex) {
                // Covers values whose class cannot be serialized, which ObjectOutputStream reports
                // as an IOException.
                throw TypeErrors.cannotSerialize(_o, "a byte[] object");
            }
            finally {
                try {
                    if (stream != null)
                        stream.close();
                }
                catch(IOException e) { }
            }
            // Patches the reserved field with the number of serialization bytes written after it.
            NumberCodec.putBytes((sb.size() - startpos) - 4, sb.getBuffer(), startpos, 4);
        }
    }


    /**
     * Fails with an IOException carrying the message when the value at the offset is not a Long,
     * including the class cast failure.
     */
    public final Long readAsLong(int offset[])
        throws IOException
    {
        try {
            return (Long)readAt(offset, null);
        }
        catch(Exception _ex)
        {
            throw new IOException(_ex.getMessage());
        }
    }

    /**
     * Each call starts from a fresh offsets array at position 0, so it decodes the value at the
     * start of the buffer.
     */
    public final Object readNext()
        throws SQLException
    {
        return decodeValue(buffer, newOffsets(), null);
    }

    public final Object readAt(int offset[], Options hook)
        throws SQLException
    {
        return decodeValue(buffer, offset, hook);
    }

    public final Object readWith(Options hook)
        throws SQLException
    {
        return decodeValue(buffer, newOffsets(), hook);
    }

    /**
     * Three entries: index 0 is the read position and index 1 is used by decodeValue to spot a
     * repeated hand-off to the hook.
     */
    public static final int[] newOffsets()
    {
        return new int[3];
    }

    public static Object deserialize(byte[] data)
        throws SQLException
    {
        return deserializeAt(data, newOffsets());
    }

    public static Object deserializeAt(byte[] data, int offset[])
        throws SQLException
    {
        return decodeValue(data, offset, null);
    }

    /**
     * True while the read position is below count.
     */
    public boolean hasMore(int offset[])
    {
        return count > offset[0];
    }

    /**
     * Advances the position first and then reads the eight bytes that were just skipped.
     */
    public static long readLong(byte[] data, int offset[])
    {
        offset[0] += 8;
        return NumberCodec.readLong(data, offset[0] - 8, 8);
    }

    public static double readDouble(byte[] data, int offset[])
    {
        return Double.longBitsToDouble(readLong(data, offset));
    }

    /**
     * Only tag 19 counts as true; every other byte reads as false, and the position advances by
     * one.
     */
    public static final boolean readBoolean(byte[] data, int offset[])
    {
        return data[offset[0]++] == (byte)19;
    }

    /**
     * Reads len bytes through NumberCodec and advances the position by len.
     */
    public static int readUnsignedInt(byte[] data, int offset[], int len)
    {
        offset[0] += len;
        return NumberCodec.readUnsigned(data, offset[0] - len, len);
    }

    /**
     * Reads one tag byte, advances past it, then reads the payload that encodeValue wrote for that
     * tag; nested values are read by recursive calls sharing the same offsets array, so after any
     * return offset[0] points just past the whole value.
     */
    public static Object decodeValue(byte data[], int offset[], Options hook)
        throws SQLException
    {
        switch(data[offset[0]++]) {
        case 2: // '\002'
            return null;

        case 19: // '\023'
            return Boolean.TRUE;

        case 20: // '\024'
            return Boolean.FALSE;

        // Long arrays have no body-length field: a three-byte count then eight bytes per long.
        case 40: // '('
            long longs[] = new long[readUnsignedInt(data, offset, 3)];
            for (int k = 0; k < longs.length; k++)
                longs[k] = readLong(data, offset);

            return longs;

        // Boolean stored as a separate byte, where zero is false and any other value is true.
        case 3: // '\003'
            return data[offset[0]++] == 0 ? Boolean.FALSE : Boolean.TRUE;

        case 4: // '\004'
            return ValueFactory.ofInt(readUnsignedInt(data, offset, 4));

        case 5: // '\005'
            return ValueFactory.ofDouble(readDouble(data, offset));

        case 6: // '\006'
            return ValueFactory.ofLong(readLong(data, offset));

        case 7: // '\007'
            return ValueFactory.ofDate(readLong(data, offset));

        case 8: // '\b'
            return ValueFactory.ofTimestamp(readLong(data, offset));

        // Advances two bytes first, then rebuilds the short from them, high byte at the lower
        // index.
        case 9: // '\t'
            offset[0] += 2;
            return new Short((short)((data[offset[0] - 1] & 0xff) + ((data[offset[0] - 2] & 0xff) << 8)));

        case 10: // '\n'
            return new Byte(data[offset[0]++]);

        case 11: // '\013'
            offset[0] += 2;
            return new Character((char)((data[offset[0] - 1] & 0xff) + ((data[offset[0] - 2] & 0xff) << 8)));

        case 12: // '\f'
            offset[0] += 4;
            return new Float(NumberCodec.readFloat(data, offset[0] - 4));

        case 13: // '\r'
            return new Time(readLong(data, offset));

        // The four-byte length counts encoded bytes, and the position moves past them after
        // StringCodec decodes them as UTF-8.
        case 14: // '\016'
            int strLen = readUnsignedInt(data, offset, 4);
            String s = StringCodec.decodeString(data, offset[0], strLen, "UTF-8");
            offset[0] += strLen;
            return s;

        case 15: // '\017'
            int byteLen = readUnsignedInt(data, offset, 4);
            byte bytes[] = new byte[byteLen];
            System.arraycopy(data, offset[0], bytes, 0, byteLen);
            offset[0] += byteLen;
            return bytes;

        case 16: // '\020'
            int charCount = readUnsignedInt(data, offset, 3);
            char chars[] = new char[charCount];
            for (int i = 0; i < charCount; i++) {
                chars[i] = (char)((data[offset[0] + 1] & 0xff) + ((data[offset[0]] & 0xff) << 8));
                offset[0] += 2;
            }

            return chars;

        case 17: // '\021'
            int intCount = readUnsignedInt(data, offset, 3);
            int ints[] = new int[intCount];
            for (int i = 0; i < ints.length; i++)
                ints[i] = readUnsignedInt(data, offset, 4);

            return ints;

        // The four-byte body length is skipped; the element count alone drives the loop.
        case 18: // '\022'
            int objectCount = readUnsignedInt(data, offset, 3);
            Object objects[] = new Object[objectCount];
            offset[0] += 4;
            for (int i = 0; i < objects.length; i++)
                objects[i] = decodeValue(data, offset, hook);

            return objects;

        case 24: // '\030'
            int intKeyCount = readUnsignedInt(data, offset, 3);
            offset[0] += 4;
            IntKeyMap intKeyMap = new IntKeyMap(intKeyCount);
            for (int i = 0; i < intKeyCount; i++)
                intKeyMap.put(readUnsignedInt(data, offset, 4), decodeValue(data, offset, hook));

            return intKeyMap;

        // The flag byte follows the skipped body length and is passed to the map's constructor, as
        // encodeValue wrote it.
        case 25: // '\031'
            int objectIntCount = readUnsignedInt(data, offset, 3);
            offset[0] += 4;
            ObjectIntMap objectIntMap = new ObjectIntMap(objectIntCount, data[offset[0]++] != 0);
            for (int i = 0; i < objectIntCount; i++)
                objectIntMap.put(decodeValue(data, offset, hook), readUnsignedInt(data, offset, 4));

            return objectIntMap;

        case 26: // '\032'
            int intIntCount = readUnsignedInt(data, offset, 3);
            offset[0] += 4;
            IntHashMap intMap = new IntHashMap(intIntCount);
            for (int i = 0; i < intIntCount; i++)
                intMap.put(readUnsignedInt(data, offset, 4), readUnsignedInt(data, offset, 4));

            return intMap;

        case 21: // '\025'
            int listSize = readUnsignedInt(data, offset, 3);
            ObjectList list = ObjectList.withCapacity(listSize);
            offset[0] += 4;
            for (int i = 0; i < listSize; i++)
                list.set(i, decodeValue(data, offset, hook));

            return list;

        // Flag byte then alternating keys and values, each read recursively, the key before the
        // value.
        case 22: // '\026'
            int mapSize = readUnsignedInt(data, offset, 3);
            offset[0] += 4;
            ValueMap map = new ValueMap(mapSize, data[offset[0]++] != 0);
            for (int i = 0; i < mapSize; i++)
                map.put(decodeValue(data, offset, hook), decodeValue(data, offset, hook));

            return map;

        case 23: // '\027'
            int hashSize = readUnsignedInt(data, offset, 3);
            offset[0] += 4;
            ObjectHashMap hashMap = new ObjectHashMap();
            for (int i = 0; i < hashSize; i++)
                hashMap.put(decodeValue(data, offset, hook), decodeValue(data, offset, hook));

            return hashMap;

        // Length counts chars, two bytes each, high byte first.
        case 27: // '\033'
            int decimalLen = readUnsignedInt(data, offset, 4);
            StringBuffer sb = new StringBuffer(decimalLen);
            for (int i = 0; i < decimalLen; i++) {
                sb.append((char)((data[offset[0] + 1] & 0xff) + ((data[offset[0]] & 0xff) << 8)));
                offset[0] += 2;
            }

            return Coerce.toDecimal(sb.toString());

        // The serialized tag leaves the switch and is read as Java serialization after it.
        case 1: // '\001'
            break;
        case 41: // ')'
            int stringCount = readUnsignedInt(data, offset, 3);
            String strings[] = new String[stringCount];
            offset[0] += 4;
            for (int i = 0; i < strings.length; i++)
                strings[i] = (String)decodeValue(data, offset, hook);

            return strings;

        // Tag 0 and any tag without a case go to the hook when one is given; with no hook they are
        // read as Java serialization.
        case 0: // '\0'
        default:
            if (hook != null) {
                // Steps back onto the tag so the hook sees the whole value including its tag.
                offset[0]--;
                if (offset.length == 3) {
                    // offset[1] holds the position just after the last tag handed to the hook;
                    // reaching the same tag position again throws instead of calling the hook on
                    // the same bytes a second time.
                    if (offset[0] + 1 == offset[1])
                        throw ExceptionFactory.create("Dirty data while reading serialized object", 393216);
                    offset[1] = offset[0] + 1;
                }
                return hook.decode(data, offset);
            }
            break;
        }
        // Four-byte length, then a stream limited to that many bytes; the position moves past them
        // before readObject runs.
        int serializedLen = readUnsignedInt(data, offset, 4);
        ByteArrayInputStream byteStream = null;
        ObjectInputStream objectStream = null;
        try {
            try {
                byteStream = new ByteArrayInputStream(data, offset[0], serializedLen);
                objectStream = new ObjectInputStream(byteStream);
                offset[0] += serializedLen;
                return objectStream.readObject();
            }
            catch(ClassNotFoundException e)
            {
                throw ExceptionFactory.create( "Class not found: " + e.toString() + " while reading serialized object", 393216);
            }
            catch(IOException e) {
                throw ExceptionFactory.create( e.toString() + " while reading serialized object", 393216);
            }
        }
        finally {
            try {
                if (objectStream != null)
                    objectStream.close();
            }
            catch(IOException e) { }
            try {
                if (byteStream != null)
                    byteStream.close();
            }
            catch(IOException e) { }
        }
    }

    public void writeIntDecimal(int v)
    {
        // Writes ASCII text rather than binary: 48 is the digit zero and 45 is the minus sign
        // written before the digits of a negative value.
        if (v == 0) {
            writeRawByte((byte)48);
            return;
        }
        if (v < 0) {
            writeRawByte((byte)45);
            v = -v;
        }
        // digits are produced lowest first, each inserted in front of the previous ones
        int index;
        // For 305: index is the start, inserting 5 gives "5", then 0 gives "05", then 3 gives
        // "305".
        for (index = count; v > 0; v /= 10)
            insertByte(index, (byte)(48 + (v % 10)));

    } 

    /**
     * Same ASCII text form as writeIntDecimal, for long values.
     */
    public void writeLongDecimal(long v)
    {
        if (v == 0L) {
            writeRawByte((byte)48);
            return;
        }
        if (v < 0L) {
            writeRawByte((byte)45);
            v = -v;
        }
        int index;
        // Each digit is inserted at the same index, so the last one inserted, the highest digit,
        // ends up first.
        for (index = count; v > 0L; v /= 10L)
            insertByte(index, (byte)(48 + (int)(v % 10L)));

    } 

    /**
     * Backing array; only indices below count are content.
     */
    private byte buffer[];
    /**
     * Number of valid bytes and the append position; put and set methods do not change it.
     */
    private int count;
    /**
     * Size the array reset returns to once it has grown more than 4096 bytes beyond it.
     */
    private int initialSize;
    
    private static final byte TAG_SERIALIZED  = 1;  // java serialized Java Object
    private static final byte TAG_NULL        = 2;  // null pointer
    private static final byte TAG_BOOL_BYTE   = 3;  // java.lang.Boolean, true, false
    private static final byte TAG_INT         = 4;  // java.lang.Integer
    private static final byte TAG_DOUBLE      = 5;  // java.lang.Double
    private static final byte TAG_LONG        = 6;  // java.lang.Long
    private static final byte TAG_SQL_DATE    = 7;  // java.sql.Date
    private static final byte TAG_TIMESTAMP   = 8;  // java.sql.Timestamp
    private static final byte TAG_SHORT       = 9;  // java.lang.Short
    private static final byte TAG_BYTE        = 10;  // java.lang.Byte
    private static final byte TAG_CHARACTER   = 11; // java.lang.Character
    private static final byte TAG_FLOAT       = 12; // java.lang.Float
    private static final byte TAG_TIME        = 13; // java.sql.Time
    private static final byte TAG_STRING      = 14; // java.lang.String
    private static final byte TAG_BYTES       = 15; // byte[]
    private static final byte TAG_CHAR_ARRAY  = 16; // char[]
    private static final byte TAG_INT_ARRAY   = 17; // int[]
    private static final byte TAG_OBJECT_ARRAY = 18; // Object[]
    private static final byte TAG_TRUE         = 19;  // java.lang.Boolean
    private static final byte TAG_FALSE        = 20;  // java.lang.Boolean
    private static final byte TAG_LIST         = 21; // BaseList, read back as ObjectList
    private static final byte TAG_FLAGGED_MAP  = 22; // ValueMap
    private static final byte TAG_HASH_MAP     = 23; // ObjectHashMap
    private static final byte TAG_INT_OBJECT_MAP = 24; // IntKeyMap
    private static final byte TAG_OBJECT_INT_MAP = 25; // ObjectIntMap
    private static final byte TAG_INT_INT_MAP     = 26; // IntHashMap
    public  static final byte TAG_BIG_DECIMAL     = 27; // java.math.BigDecimal

    /**
     * Public tag values with no case in decodeValue, so with a hook they reach hook.decode and
     * without one they are read as serialized data.
     */
    public static final byte TAG_RESERVED_49     = 49;
    public static final byte TAG_RESERVED_50     = 50;
    public static final byte TAG_RESERVED_51     = 51;
    public static final byte TAG_RESERVED_52     = 52;
    public static final byte TAG_RESERVED_53     = 53;

    private static final byte TAG_LONG_ARRAY  = 40; // long[]
    private static final byte TAG_STRING_ARRAY  = 41; // String[]

}
