/*
 * A growable byte buffer that serves as both an OutputStream and a DataOutput, and also acts as a
 * small binary codec. Data is written at the end position held in count: each append first calls a
 * put method at that position, which grows the backing array if needed, and then advances count.
 * Put methods store values big-endian (putInt, putLong, putShort) or little-endian (putFixedBytes,
 * putLongLE, putShortLE), so a reader must use the matching byte order. Integers can also be
 * written in a compact form, a tag byte followed by one to four value bytes; static readers decode
 * that form, strings and byte arrays from a plain array through a ByteCursor.
 */
package com.dorlafen.global;

import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

public class ByteBuilder extends OutputStream implements DataOutput {

    /**
     * Returns the backing array itself, so callers can write into it directly. A later write that
     * grows the buffer replaces this array, so a caller must fetch it again after any call that
     * may grow.
     */
    public byte[] ensureCapacity(int requiredMinCapacity) {
        if (this.buffer.length < requiredMinCapacity) {
            this.grow(requiredMinCapacity);
        }

        return this.buffer;
    }

    /**
     * This is the live array, not a copy; it is usually longer than count, and only its first
     * count bytes are content.
     */
    public byte[] getBuffer() {
        return this.buffer;
    }

    /**
     * Only indexes below count are content; bytes from count to the end of the array may be zeros
     * or stale bytes from earlier writes.
     */
    private byte[] buffer;
    private int count;
    /**
     * The size reset() shrinks back to once the buffer has grown far past it.
     */
    private int initialCapacity;


    /**
     * Starts with a 16-byte array.
     */
    public ByteBuilder() {
        this(16);
    }

    public ByteBuilder(int capacity) {
        this.initialCapacity = capacity;
        this.buffer = new byte[this.initialCapacity];
    }

    /**
     * Takes ownership of the given array as the buffer, with all of it counted as content, so the
     * next append must grow the buffer, and the caller's array and this buffer share changes until
     * then.
     */
    public ByteBuilder(byte[] bytes) {
        this.initialCapacity = bytes.length;
        this.buffer = bytes;
        this.count = bytes.length;
    }

    public int getCount() {
        return this.count;
    }

    /**
     * Keeps the grown array so that it can be reused unless it exceeds the initial size by more
     * than 4096 bytes. With an initial size of 16, an 8192-byte buffer is replaced (8176 > 4096),
     * but a 1024-byte buffer is kept.
     */
    public void reset() {
        this.count = 0;
        if (this.buffer.length > this.initialCapacity && this.buffer.length - this.initialCapacity > 4096)
            this.buffer = new byte[this.initialCapacity];
    }


    /**
     * The parameter is the minimum capacity needed, not the number of bytes to add. With a length
     * of 16 and a need for 40, doubling gives 34, so 40 is used; with a need for 20, 34 is used.
     */
    private void grow(int addition) {
        int newcapacity = (this.buffer.length + 1) * 2;
        // (length + 1) * 2 wraps negative once length passes about 1 GB, so the capacity is capped
        // at Integer.MAX_VALUE instead.
        if (newcapacity < 0) {
            newcapacity = Integer.MAX_VALUE;
        } else {
            if (addition > newcapacity) {
                newcapacity = addition;
            }
        }

        byte[] bytes = new byte[newcapacity];
        // Callers pass a minimum larger than the current length, so in practice the whole old
        // array is copied.
        int len = this.buffer.length > addition ? addition : this.buffer.length;
        System.arraycopy(this.buffer, 0, bytes, 0, len);
        this.buffer = bytes;
    }


    public String decode(String encoding) {
        return StringCodec.decode(this.buffer, 0, this.count, encoding);
    }


    public String toString() {
        return this.decode((String) null);
    }


    public byte[] toByteArray() {
        return this.copyOfRange(0, this.count);
    }


    // copies "to" bytes starting at "from"
    public byte[] copyOfRange(int from, int to) {
        // The result length is to, not to - from, and from + to must stay within the backing
        // array. toByteArray passes 0, so there to is the byte count.
        byte[] bytes = new byte[to];
        System.arraycopy(this.buffer, from, bytes, 0, to);
        return bytes;
    }

    /**
     * A null array is ignored rather than throwing an exception.
     */
    public void write(byte[] buf) {
        if (buf != null) {
            this.write(buf, 0, buf.length);
        }
    }

    /**
     * A zero or negative len does nothing, and off and len are not checked before
     * System.arraycopy.
     */
    public void write(byte[] buf, int off, int len) {
        if (len > 0) {
            int newcount = this.count + len;
            if (newcount > this.buffer.length) {
                this.grow(newcount);
            }

            System.arraycopy(buf, off, this.buffer, this.count, len);
            this.count = newcount;
        }
    }

    /**
     * Reads the other builder's backing array directly, copying only its first count bytes.
     */
    public void append(ByteBuilder buffer) {
        this.write(buffer.buffer, 0, buffer.getCount());
    }

    public void appendRange(ByteBuilder buffer, int index, int length) {
        this.write(buffer.buffer, index, length);
    }

    /**
     * Grows by plain doubling instead of through grow(). Math.max covers a zero-length buffer: a
     * length of 0 doubles to 0, so newcount (1) is used.
     */
    public void write(int integer) {
        int newcount = this.count + 1;
        if (newcount > this.buffer.length) {
            byte[] bytes = new byte[Math.max(this.buffer.length << 1, newcount)];
            System.arraycopy(this.buffer, 0, bytes, 0, this.count);
            this.buffer = bytes;
        }

        this.buffer[this.count] = (byte) integer;
        this.count = newcount;
    }

    public void appendByte(byte value) {
        if (this.count + 1 > this.buffer.length) {
            this.grow(this.count + 1);
        }

        // Stores the byte and then advances count in one step.
        this.buffer[this.count++] = value;
    }


    /**
     * Four bytes, big-endian, as DataOutput requires; putInt grows the buffer before count moves.
     */
    public void writeInt(int value) {
        this.putInt(this.count, value);
        this.count += 4;
    }


    public void writeLong(long value) {
        this.putLong(this.count, value);
        this.count += 8;
    }

    /**
     * Writes only the low width bytes of value, big-endian, so a value that needs more bytes loses
     * its high bytes.
     */
    public void appendLongN(long value, int width) {
        this.putLongBytes(this.count, value, width);
        this.count += width;
    }


    /**
     * Stores the tag bytes TAG_TRUE (19) and TAG_FALSE (20), not the 1 and 0 that DataOutput
     * normally uses; readBoolean matches this.
     */
    public final void writeBoolean(boolean v) {
        this.appendByte(v ? (byte) 19 : (byte) 20);
    }


    public void writeByte(int v) {
        this.appendByte((byte) v);
    }


    public void writeShort(int v) {
        this.appendShort((short) v);
    }


    /**
     * Two bytes, big-endian; any char fits, since the short cast keeps all 16 bits.
     */
    public void writeChar(int v) {
        this.appendShort((short) v);
    }


    /**
     * The raw IEEE bit pattern, written as a big-endian int; readFloat reverses this.
     */
    public final void writeFloat(float v) {
        this.writeInt(Float.floatToIntBits(v));
    }


    public final void writeDouble(double v) {
        this.writeLong(Double.doubleToLongBits(v));
    }


    /**
     * Two big-endian bytes for each UTF-16 unit, so surrogate pairs are written as two separate
     * units.
     */
    public final void writeChars(String s) {
        int len = s.length();

        for (int i = 0; i < len; ++i) {
            this.appendChar(s.charAt(i));
        }

    }


    /**
     * Keeps only the low 8 bits of each char, so characters above 255 are truncated.
     */
    public final void writeBytes(String s) {
        int len = s.length();

        for (int i = 0; i < len; ++i) {
            this.appendByte((byte) s.charAt(i));
        }

    }

    /**
     * Writes the low byte of each int, one output byte per element.
     */
    public final void writeIntsAsBytes(int[] b) {
        for (int i = 0; i < b.length; ++i) {
            this.appendByte((byte) b[i]);
        }
    }


    /**
     * Writes a two-byte big-endian length followed by modified UTF-8, where char 0 takes two bytes
     * and chars above 2047 take three. A string with one "é" (233) gives the length 2 and then the
     * bytes 0xC3 0xA9.
     */
    public final void writeUTF(String s) throws IOException {
        int strlen = s.length();
        int utflen = 0;

        int c;
        int count;
        // The first pass only measures the encoded size, so that the buffer can grow once before
        // the direct indexed stores below.
        for (count = 0; count < strlen; ++count) {
            c = s.charAt(count);
            if (c >= 1 && c <= 127) {
                ++utflen;
            } else if (c > 2047) {
                utflen += 3;
            } else {
                utflen += 2;
            }
        }

        // Grows only when there is no room, so every direct index below stays within the array.
        if (this.count + utflen + 2 > this.buffer.length) {
            this.grow(this.count + utflen + 2);
        }

        // This is the high byte of the encoded length, then the low byte; the length is counted in
        // bytes, not chars.
        this.buffer[this.count++] = (byte) (255 & utflen >>> 8);
        this.buffer[this.count++] = (byte) (255 & utflen >>> 0);

        // Fast path for a leading run of 1..127 chars; it stops at the first other char, and the
        // loop below continues from that index.
        for (c = 0; c < strlen; ++c) {
            char c2 = s.charAt(c);
            if (c2 < 1 || c2 > 127) {
                break;
            }

            this.buffer[this.count++] = (byte) c2;
        }

        for (; c < strlen; ++c) {
            int c1 = s.charAt(c);
            if (c1 >= 1 && c1 <= 127) {
                this.buffer[this.count++] = (byte) c1;
            } else if (c1 > 2047) {
                // Three bytes: 1110xxxx holds the top 4 bits, then two 10xxxxxx bytes hold 6 bits
                // each.
                this.buffer[this.count++] = (byte) (224 | 15 & c1 >> 12);
                this.buffer[this.count++] = (byte) (128 | 63 & c1 >> 6);
                this.buffer[this.count++] = (byte) (128 | 63 & c1 >> 0);
            } else {
                // Two bytes: 110xxxxx holds the top 5 bits, then 10xxxxxx holds the low 6. Char 0
                // also takes this path.
                this.buffer[this.count++] = (byte) (192 | 31 & c1 >> 6);
                this.buffer[this.count++] = (byte) (128 | 63 & c1 >> 0);
            }
        }

    }

    /**
     * If StringCodec.encode returns null, write(byte[]) skips it.
     */
    public final void writePair(String left, String right) {
        this.write(StringCodec.encode(left, right));
    }


    /**
     * encodeCompactInt returns the end offset, which becomes the new count.
     */
    public final void writeCompactInt(int value) {
        this.setLength(this.encodeCompactInt(this.getCount(), value));
    }


    // writes a tag byte followed by the value in the smallest width that holds it
    public final int encodeCompactInt(int offset, int value) {
        // The tag selects the width. For example, 300 needs tag 45 and 2 bytes, -200 needs tag 48
        // and 2 bytes, and -1 needs tag 47 and 1 byte. Values outside the 24-bit ranges use
        // TAG_INT32 with 4 bytes.
        int tag;
        int valueSize;
        if (value >= 0) {
            if (value <= 0xFF) {
                tag = 44;
                valueSize = 1;
            } else if (value <= 0xFFFF) {
                tag = 45;
                valueSize = 2;
            } else if (value <= 0xFFFFFF) {
                tag = 46;
                valueSize = 3;
            } else {
                tag = TAG_INT32;
                valueSize = 4;
            }
        } else if (value >= -128) {
            tag = 47;
            valueSize = 1;
        } else if (value >= -32768) {
            tag = 48;
            valueSize = 2;
        } else if (value >= -8388608) {
            tag = 49;
            valueSize = 3;
        } else {
            tag = TAG_INT32;
            valueSize = 4;
        }

        // Makes room for the tag byte plus the value bytes. The returned array must be used here
        // because growth may have replaced it.
        byte[] buf = this.ensureCapacity(offset + 1 + valueSize);
        buf[offset++] = (byte) tag;

        // The byte order is left to ByteUtils.writeInt.
        ByteUtils.writeInt(value, buf, offset, valueSize);
        return offset + valueSize;
    }


    /**
     * Reads 4 bytes at the position that the cursor's advance(4) returns.
     */
    public static int readInt(byte[] data, ByteCursor offset) {
        final int len = 4;
        int pos = offset.advance(len);
        return ByteUtils.readInt(data, pos, len);
    }

    public static byte readByte(byte[] data, ByteCursor offset) {
        return data[offset.index()];
    }

    /**
     * Dispatches on the tag byte at the cursor's index. Tags 44 to 46 and TAG_INT32 give the
     * stored value unchanged; tags 47 to 49 sign-extend their width to restore the negative value.
     */
    public static int readCompactInt(byte[] data, ByteCursor offset) {
        switch (data[offset.index()]) {
            case 44:
                return readFixedInt(data, offset, 1);
            case 45:
                return readFixedInt(data, offset, 2);
            case 46:
                return readFixedInt(data, offset, 3);
            case TAG_INT32:
                return readFixedInt(data, offset, 4);
            case 47:
                // The byte cast sign-extends one byte, so 0xFF becomes -1.
                return (byte) readFixedInt(data, offset, 1);
            case 48:
                return (short) readFixedInt(data, offset, 2);
            case 49:
                // The value is sign-extended by hand from 24 bits. A stored -100000 reads back as
                // 16677216, which is at least 8388608, so 16777216 is subtracted to give -100000.
                int i = readFixedInt(data, offset, 3);
                if (i >= 8388608) {
                    i -= 16777216;
                }

                return i;
            default:
                // An unknown tag gives Integer.MIN_VALUE, which is negative, so readString treats
                // it like the null marker.
                return Integer.MIN_VALUE;
        }
    }


    /**
     * Values that fit in an int use the compact int form; larger ones use tag 6 (TAG_INT64) with 8
     * bytes.
     */
    public final void writeCompactLong(long value) {
        if (value <= 2147483647L && value >= -2147483648L) {
            this.writeCompactInt((int) value);
        } else {
            int offset = this.getCount();
            // Makes room for the tag byte and 8 value bytes and moves count past them before
            // anything is filled in.
            this.setLength(offset + 9);
            this.buffer[offset++] = (byte) 6;
            ByteUtils.writeLong(value, this.buffer, offset, 8);
        }
    }


    public final long readCompactLong(ByteCursor offset) {
        return decodeCompactLong(this.buffer, offset);
    }

    /**
     * Tag 6 marks a full 8-byte long; any other tag calls skip() on the cursor and then decodes
     * through readCompactInt.
     */
    public static long decodeCompactLong(byte[] data, ByteCursor offset) {
        switch (data[offset.index()]) {
            case 6:
                return readLong(data, offset);
            default:
                offset.skip();
                return (long) readCompactInt(data, offset);
        }
    }

    /**
     * Can also shrink the content. Growing exposes whatever bytes the array already holds past the
     * old count, which may be stale bytes left by reset or removeRange rather than zeros.
     */
    public void setLength(int newLength) {
        if (this.buffer.length < newLength) {
            this.grow(newLength);
        }

        this.count = newLength;
    }

    public void appendInt(int v) {
        this.putInt(this.count, v);
        this.count += 4;
    }

    /**
     * Writes 4 bytes big-endian at any offset without changing count, growing the buffer if the
     * bytes would pass its end.
     */
    public void putInt(int offset, int v) {
        if (offset + 4 > this.buffer.length) {
            this.grow(offset + 4);
        }

        this.buffer[offset++] = (byte) (v >>> 24);
        this.buffer[offset++] = (byte) (v >>> 16);
        this.buffer[offset++] = (byte) (v >>> 8);
        this.buffer[offset] = (byte) v;
    }

    public void appendShort(short s) {
        this.putShort(this.count, s);
        this.count += 2;
    }


    /**
     * Two bytes, big-endian, at an absolute offset; count is not changed.
     */
    public void putShort(int offset, short s) {
        if (offset + 2 > this.buffer.length) {
            this.grow(offset + 2);
        }

        this.buffer[offset++] = (byte) (s >>> 8);
        this.buffer[offset] = (byte) s;
    }

    public final void appendLongAsInt(long value) {
        this.appendInt((int) value);
    }

    public final void appendShortFromInt(int value) {
        this.appendShort((short) value);
    }


    public void appendChar(char c) {
        this.putChar(this.count, c);
        this.count += 2;
    }


    public void putChar(int offset, char c) {
        if (offset + 2 > this.buffer.length) {
            this.grow(offset + 2);
        }

        this.buffer[offset++] = (byte) (c >>> 8);
        this.buffer[offset] = (byte) c;
    }


    /**
     * Eight bytes, big-endian, highest byte first, at an absolute offset.
     */
    public void putLong(int offset, long v) {
        if (offset + 8 > this.buffer.length) {
            this.grow(offset + 8);
        }

        this.buffer[offset++] = (byte) ((int) (v >>> 56));
        this.buffer[offset++] = (byte) ((int) (v >>> 48));
        this.buffer[offset++] = (byte) ((int) (v >>> 40));
        this.buffer[offset++] = (byte) ((int) (v >>> 32));
        this.buffer[offset++] = (byte) ((int) (v >>> 24));
        this.buffer[offset++] = (byte) ((int) (v >>> 16));
        this.buffer[offset++] = (byte) ((int) (v >>> 8));
        this.buffer[offset] = (byte) ((int) v);
    }

    /**
     * Fills the bytes from the last one back to the first, so the low bytes of v end up
     * big-endian. With v = 0x010203 and a width of 3, the bytes are 01 02 03.
     */
    public void putLongBytes(int offset, long v, int bytes) {
        if (offset + bytes > this.buffer.length) {
            this.grow(offset + bytes);
        }

        for (int i = bytes - 1; i >= 0; --i) {
            this.buffer[offset + i] = (byte) ((int) (v & 255L));
            v >>>= 8;
        }

    }

    /**
     * Bounds and copying are left to ArrayUtil.copyRange, which reads from the backing array, not
     * only up to count.
     */
    public byte[] slice(int startIndex, int endIndex) {
        return ArrayUtil.copyRange(this.buffer, startIndex, endIndex);
    }

    /**
     * No check against count: positions between count and the array length return leftover bytes.
     */
    public byte byteAt(int position) {
        return this.buffer[position];
    }

    /**
     * Copies up to length bytes, starting at offset, that lie before count. With count 10, offset
     * 7 and length 5, it copies 3 bytes and returns 3. It returns -1 when no bytes are available,
     * as a stream does at its end.
     */
    public int readInto(int offset, byte[] buf, int bufOffset, int length) {
        int count = this.count - offset;
        if (count > length) {
            count = length;
        }

        if (count > 0) {
            System.arraycopy(this.buffer, offset, buf, bufOffset, count);
        } else {
            count = -1;
        }

        return count;
    }

    /**
     * Overwrites existing content from targetPosition and appends the rest of the data. With count
     * 10, target 8 and length 5, 2 bytes are overwritten and 3 appended, giving count 13. A target
     * past count first extends the content to it through setLength.
     */
    public void overwriteFrom(int targetPosition, byte[] data, int dataOffset, int length) throws SQLException {
        if (targetPosition > this.count) {
            this.setLength(targetPosition);
        } else if (targetPosition < this.count) {
            int bytesToOverwrite = this.count - targetPosition;
            if (bytesToOverwrite > length) {
                bytesToOverwrite = length;
            }

            System.arraycopy(data, dataOffset, this.buffer, targetPosition, bytesToOverwrite);
            dataOffset += bytesToOverwrite;
            length -= bytesToOverwrite;
        }

        this.write(data, dataOffset, length);
    }

    /**
     * Reads 4 bytes big-endian, matching putInt, from the backing array without a check against
     * count.
     */
    public int readIntAt(int offset) {
        return (255 & this.buffer[offset + 3]) + ((255 & this.buffer[offset + 2]) << 8) + ((255 & this.buffer[offset + 1]) << 16) + ((255 & this.buffer[offset]) << 24);
    }

    public int readUnsignedByteAt(int pos) {
        return this.buffer[pos] & 255;
    }


    /**
     * Reads little-endian by walking from the last byte back to the first. More than 4 bytes would
     * shift the high bytes out of the int.
     */
    public int readUnsignedLE(int offset, int length) {
        int val = 0;

        for (int i = offset + length - 1; i >= offset; --i) {
            val = (val << 8) + (this.buffer[i] & 255);
        }

        return val;
    }

    public void writeIntFromLong(long value) {
        this.appendFixedInt((int) value);
    }

    /**
     * Four bytes, little-endian, unlike appendInt, which writes big-endian.
     */
    public void appendFixedInt(int value) {
        this.putFixedBytes(this.count, value, 4);
        this.count += 4;
    }

    public void appendFixed(int value, int bytes) {
        this.putFixedBytes(this.count, value, bytes);
        this.count += bytes;
    }


    public void putFixedInt(int offset, int val) {
        this.putFixedBytes(offset, val, 4);
    }

    /**
     * Writes the low bytes first (little-endian). With val = 0x0102 and 2 bytes, the bytes are 02
     * 01.
     */
    private void putFixedBytes(int offset, int val, int bytes) {
        if (offset + bytes > this.buffer.length) {
            this.grow(offset + bytes);
        }

        for (int i = 0; i < bytes; ++i) {
            this.buffer[offset + i] = (byte) (val & 255);
            val >>>= 8;
        }

    }

    /**
     * The long counterpart of readUnsignedLE, little-endian, for up to 8 bytes.
     */
    public long readUnsignedLong(int offset, int length) {
        long val = 0L;

        for (int i = offset + length - 1; i >= offset; --i) {
            val = (val << 8) + (long) (this.buffer[i] & 255);
        }

        return val;
    }

    public void appendLongFixed(long value) {
        this.putLongLE(this.count, value);
        this.count += 8;
    }

    /**
     * Eight bytes, little-endian, lowest byte first.
     */
    public void putLongLE(int offset, long v) {
        if (offset + 8 > this.buffer.length) {
            this.grow(offset + 8);
        }

        for (int i = 0; i < 8; ++i) {
            this.buffer[offset + i] = (byte) ((int) (v & 255L));
            v >>>= 8;
        }

    }


    /**
     * Keeps only the low 16 bits of value and stores them little-endian.
     */
    public void appendShortFromLong(long value) {
        this.putShortLE(this.count, (int) value);
        this.count += 2;
    }

    public void appendShortLE(int s) {
        this.putShortLE(this.count, s);
        this.count += 2;
    }

    /**
     * Shifts the bytes from index to count one place right, then stores b. Any index from 0 to
     * count is accepted; other indexes throw an exception.
     */
    public void insertByte(int index, byte b) {
        if (index <= this.count && index >= 0) {
            if (this.count + 1 > this.buffer.length) {
                this.grow(this.count + 1);
            }

            System.arraycopy(this.buffer, index, this.buffer, index + 1, this.count - index);
            this.buffer[index] = b;
            ++this.count;
        } else {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.count);
        }
    }

    /**
     * Like insertByte, but it opens a two-byte gap and fills it little-endian.
     */
    public void insertShortLE(int index, int b) {
        if (index <= this.count && index >= 0) {
            if (this.count + 2 > this.buffer.length) {
                this.grow(this.count + 2);
            }

            System.arraycopy(this.buffer, index, this.buffer, index + 2, this.count - index);
            this.putShortLE(index, b);
            this.count += 2;
        } else {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.count);
        }
    }


    /**
     * Writes at an absolute position and leaves count unchanged, so a write past count is not
     * counted as content.
     */
    public void putShortLE(int pos, int value) {
        if (pos + 2 > this.buffer.length) {
            this.grow(pos + 2);
        }

        this.buffer[pos++] = (byte) (value & 255);
        this.buffer[pos] = (byte) (255 & value >>> 8);
    }


    /**
     * Writes at an absolute position and leaves count unchanged.
     */
    public void putByte(int pos, byte value) {
        if (pos + 1 > this.buffer.length) {
            this.grow(pos + 1);
        }

        this.buffer[pos] = value;
    }

    public void appendRepeated(int n, byte chr) {
        this.insertRepeated(this.count, n, chr);
    }

    /**
     * Shifts the tail right by n bytes and fills the gap through ArrayUtil.fill. Unlike
     * insertByte, a bad index or an n of zero or less does nothing and throws no exception.
     */
    public void insertRepeated(int index, int n, byte chr) {
        if (n > 0 && index <= this.count && index >= 0) {
            int newLen = this.count + n;
            if (newLen > this.buffer.length) {
                this.grow(newLen);
            }

            System.arraycopy(this.buffer, index, this.buffer, index + n, this.count - index);
            ArrayUtil.fill(this.buffer, index, n, chr);
            this.count = newLen;
        }

    }

    /**
     * Swaps the bytes from the middle outward. With count 5, the bytes at 1 and 3 swap, then those
     * at 0 and 4; with count 4, 1↔2 and then 0↔3. With a count of 0 or 1, mid starts at -1 and
     * nothing changes.
     */
    public void reverse() {
        byte tmp;
        for (int size = this.count - 1, mid = size - 1 >> 1; mid >= 0; --mid) {
            tmp = this.buffer[mid];
            this.buffer[mid] = this.buffer[size - mid];
            this.buffer[size - mid] = tmp;
        }

    }

    /**
     * A range that reaches or passes the end truncates the content at start. Otherwise the tail
     * moves left: with count 10, start 4 and length 3, bytes 7 to 9 move to 4 to 6 and count
     * becomes 7.
     */
    public void removeRange(int start, int length) {
        if (length > 0) {
            if (start + length >= this.count) {
                this.count = start;
            } else {
                System.arraycopy(this.buffer, start + length, this.buffer, start, this.count - start - length);
                this.count -= length;
            }
        }

    }

    /**
     * Writes a compact-int byte length and then the UTF-8 bytes; null is written as the length -1,
     * which takes one byte with tag 47.
     */
    public static final void writeString(ByteBuilder buf, String str) {
        if (str == null) {
            buf.writeCompactInt(-1);
        } else {
            byte[] bytes;
            try {
                bytes = str.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                // The Java platform must always support UTF-8, so this fallback to the default
                // charset is not normally reached.
                bytes = str.getBytes();
            }

            buf.writeCompactInt(bytes.length);
            buf.write(bytes);
        }

    }


    /**
     * A negative length, from the null marker or an unknown tag, gives null.
     */
    public static String readString(byte[] data, ByteCursor offset) {
        int len = readCompactInt(data, offset);
        return len < 0 ? null : StringCodec.decode(data, offset.advance(len), len, "UTF-8");
    }


    public static final void writeByteArray(ByteBuilder buf, byte[] bytes) {
        buf.writeCompactInt(bytes.length);
        buf.write(bytes);
    }


    public static final void writeByteArrayRange(ByteBuilder buf, byte[] bytes, int offset, int length) {
        buf.writeCompactInt(length);
        buf.write(bytes, offset, length);
    }

    /**
     * A negative length (a null marker or an unknown tag) makes new byte[len] throw
     * NegativeArraySizeException.
     */
    public static byte[] readByteArray(byte[] data, ByteCursor offset) {
        int len = readCompactInt(data, offset);
        byte[] result = new byte[len];
        System.arraycopy(data, offset.advance(len), result, 0, len);
        return result;
    }


    /**
     * Compares this builder's count with the cursor's limit.
     */
    public boolean hasMore(ByteCursor offset) {
        return this.count > offset.limit();
    }


    public static void seek(ByteCursor offset, int index) {
        offset.setIndex(index);
    }

    public static boolean isBeyond(ByteCursor offset, int index) {
        return index > offset.limit();
    }


    /**
     * Reads 8 bytes at the position that the cursor's advance(8) returns.
     */
    public static long readLong(byte[] data, ByteCursor offset) {
        final int len = 8;
        int pos = offset.advance(len);
        return ByteUtils.readLong(data, pos, len);
    }


    public static double readDouble(byte[] data, ByteCursor offset) {
        return Double.longBitsToDouble(readLong(data, offset));
    }


    public static float readFloat(byte[] data, ByteCursor offset) {
        return Float.intBitsToFloat(readFixedInt(data, offset, 4));
    }


    /**
     * Only the byte TAG_TRUE (19) reads as true; any other byte, including unknown ones, reads as
     * false.
     */
    public static final boolean readBoolean(byte[] data, ByteCursor offset) {
        return data[offset.index()] == 19;
    }


    /**
     * The width can be 1 to 4 bytes. The position comes from the cursor, and ByteUtils.readInt
     * decodes the bytes.
     */
    public static int readFixedInt(byte[] data, ByteCursor offset, int len) {
        int pos = offset.advance(len);
        return ByteUtils.readInt(data, pos, len);
    }


    /**
     * The digits are always inserted at the same position, just after any sign, so each new digit
     * pushes the earlier ones right. For 123, the content after from goes "3", then "23", then
     * "123".
     */
    public void appendDecimalInt(int value) {
        if (value == 0) {
            this.appendByte((byte) 48);
        } else {
            if (value < 0) {
                this.appendByte((byte) 45);
                // For Integer.MIN_VALUE, the negation stays negative. Math.abs on each remainder
                // still gives the right digit, and division still reaches 0, so "-2147483648"
                // comes out right.
                value = -value;
            }

            int from = this.count;

            // Each insertByte shifts the digits already written, so a number with d digits costs
            // about d*d/2 byte moves.
            while (value != 0) {
                this.insertByte(from, (byte) (48 + Math.abs(value % 10)));
                value /= 10;
            }
        }

    }


    /**
     * Builds the digits the same way as appendDecimalInt, and Math.abs likewise handles
     * Long.MIN_VALUE.
     */
    public void appendDecimal(long value) {
        if (value == 0L) {
            this.appendByte((byte) 48);
        } else {
            if (value < 0L) {
                this.appendByte((byte) 45);
                value = -value;
            }

            int from = this.count;

            while (value != 0L) {
                this.insertByte(from, (byte) ((int) (48L + Math.abs(value % 10L))));
                value /= 10L;
            }
        }

    }

    /**
     * Passes the first count bytes of the buffer, together with b, to ByteUtils.xorInPlace; which
     * array is changed is up to that method.
     */
    public void copyInto(byte[] b) {
        ByteUtils.xorInPlace(this.buffer, 0, this.count, b);
    }

    public static final byte TAG_1 = 1;
    public static final byte TAG_2 = 2;
    public static final byte TAG_3 = 3;
    public static final byte TAG_INT32 = 4;
    public static final byte TAG_5 = 5;
    public static final byte TAG_INT64 = 6;
    public static final byte TAG_7 = 7;
    public static final byte TAG_8 = 8;
    public static final byte TAG_9 = 9;
    public static final byte TAG_10 = 10;
    public static final byte TAG_11 = 11;
    public static final byte TAG_12 = 12;
    public static final byte TAG_13 = 13;
    public static final byte TAG_14 = 0xE;
    public static final byte TAG_15 = 0xF;

    public static final byte TAG_16 = 0x10;
    public static final byte TAG_17 = 0x11;
    public static final byte TAG_18 = 0x12;
    /**
     * Written by writeBoolean for true (19) and for false (20), and checked by readBoolean.
     */
    public static final byte TAG_TRUE = 0x13;
    public static final byte TAG_FALSE = 0x14;

    public static final byte TAG_21 = 0x15;
    public static final byte TAG_22 = 0x16;

    public static final byte TAG_23 = 0x17;
    public static final byte TAG_24 = 0x18;
    public static final byte TAG_25 = 0x19;
    public static final byte TAG_26 = 0x1A;
    public static final byte TAG_27 = 0x1B;

    public static final byte TAG_30 = 0x1E;
    public static final byte TAG_31 = 0x1F;
    public static final byte TAG_32 = 0x20;
    public static final byte TAG_33 = 0x21;
    public static final byte TAG_34 = 0x22;
    public static final byte TAG_35 = 0x23;
    public static final byte TAG_36 = 0x24;
    public static final byte TAG_37 = 0x25;

    public static final byte TAG_40 = 0x28;
    public static final byte TAG_41 = 0x29;
    public static final byte TAG_42 = 0x2A;
    public static final byte TAG_43 = 0x2B;

    /**
     * These equal the literals 44 to 46 that encodeCompactInt uses for non-negative values of 1, 2
     * and 3 bytes.
     */
    public static final byte TAG_UINT8 = 0x2C;
    public static final byte TAG_UINT16 = 0x2D;
    public static final byte TAG_UINT24 = 0x2E;

    /**
     * These equal the literals 47 to 49 used for negative values that fit in 1, 2 and 3 signed
     * bytes.
     */
    public static final byte TAG_NEG_INT8 = 0x2F;
    public static final byte TAG_NEG_INT16 = 0x30;
    public static final byte TAG_NEG_INT24 = 0x31;

    public static final byte TAG_50 = 0x32;
    public static final byte TAG_51 = 0x33;
    public static final byte TAG_52 = 0x34;
    public static final byte TAG_53 = 0x35;
    public static final byte TAG_54 = 0x36;

    public static final byte TAG_60 = 0x3C;
    public static final byte TAG_61 = 0x3D;
    public static final byte TAG_62 = 0x3E;
    public static final byte TAG_63 = 0x3F;
    public static final byte TAG_64 = 0x40;
    public static final byte TAG_65 = 0x41;
    public static final byte TAG_66 = 0x42;

    public static final byte TAG_71 = 0x47;
    public static final byte TAG_72 = 0x48;
    public static final byte TAG_73 = 0x49;

    public static final byte TAG_NEG_96 = (byte) 0xA0;
    public static final byte TAG_NEG_95 = (byte) 0xA1;
    public static final byte TAG_NEG_94 = (byte) 0xA2;
    public static final byte TAG_NEG_93 = (byte) 0xA3;
    public static final byte TAG_NEG_92 = (byte) 0xA4;
    public static final byte TAG_NEG_91 = (byte) 0xA5;

    public static final byte TAG_0 = 0;
    public static final Object LOCK = new Object();

}
