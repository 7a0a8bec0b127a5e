/*
 * Collects bytes in a growable array that callers may also read and write directly, next to the
 * usual OutputStream writes. count marks how many leading bytes are valid. Each write path grows
 * the buffer first when count plus the new length would exceed it, so an array obtained from
 * getBuffer or ensureCapacity is replaced on growth and must be fetched again. putInt and getInt
 * handle four-byte big-endian values at any offset without touching count, while writeInt advances
 * it.
 */
package com.valsalia.global;

import java.io.OutputStream;

/**
 * Works much like ByteArrayOutputStream, but exposes its underlying byte
 * array, so that ensureCapacity, insertRepeated, and other methods can
 * work on it directly.
 */
public final class ExpandableByteStream extends OutputStream {
    private byte[] buffer;
    private int count;
    private int defaultSize;

    /**
     * Reallocates only when the array is shorter than required, and leaves count unchanged.
     */
    public byte[] ensureCapacity(int required) {
        if (buffer.length < required) {
            grow(required);
        }
        return buffer;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public ExpandableByteStream() {
        this(16);
    }

    public ExpandableByteStream(int emptySize) {
        defaultSize = emptySize;
        buffer = new byte[defaultSize];
    }

    public int getCount() {
        return count;
    }

    /**
     * A buffer that grew past the constructor size is replaced by a fresh one of that size, while
     * a smaller one is kept for reuse.
     */
    public void reset() {
        count = 0;
        if (buffer.length > defaultSize) {
            buffer = new byte[defaultSize];
        }
    }

    /** Grows the buffer to at least twice its size plus two, or to the required size if larger. */
    private void grow(int required) {
        // Example: a 16-byte buffer with required 20 grows to 34, and with required 100 it grows
        // to 100. A negative product means int overflow, so the size is capped at
        // Integer.MAX_VALUE.
        int expandTo = (buffer.length + 1) * 2;
        if (expandTo < 0) {
            expandTo = Integer.MAX_VALUE;
        } else if (required > expandTo) {
            expandTo = required;
        }
        byte[] buf2 = new byte[expandTo];
        int length = buffer.length;
        if (length > required) {
            length = required;
        }
        System.arraycopy(buffer, 0, buf2, 0, length);
        buffer = buf2;
    }

    
    public String toString(String charsetName) {
        return BytesDecoder.decode(buffer, 0, count, charsetName);
    }
    
    public String toString() {
        return toString(null);
    }

    public byte[] toByteArray() {
        byte[] newbuf = new byte[count];
        System.arraycopy(buffer, 0, newbuf, 0, count);
        return newbuf;
    }

    public void write(byte[] src) {
        if (src != null) {
            write(src, 0, src.length);
        }
    }

    public void write(byte[] src, int offset, int length) {
        if (length > 0) {
            int required = count + length;
            if (required > buffer.length) {
                grow(required);
            }
            System.arraycopy(src, offset, buffer, count, length);
            count = required;
        }
    }

    public void write(int b) {
        int required = count + 1;
        if (required > buffer.length) {
            // Uses its own rule, doubling the length or taking required if larger, and copies only
            // the count valid bytes.
            byte[] buf2 = new byte[Math.max(buffer.length << 1, required)];
            System.arraycopy(buffer, 0, buf2, 0, count);
            buffer = buf2;
        }
        buffer[count] = (byte)b;
        count = required;
    }

    public void writeByte(byte b) {
        int required = count + 1;
        if (required > buffer.length) {
            grow(required);
        }
        buffer[count++] = b;
    }

    /**
     * Sets the valid length directly, with no bounds check or growth, for callers that filled the
     * buffer themselves.
     */
    public void setCount(int newCount) {
        count = newCount;
    }

    public void writeInt(int value) {
        putInt(count, value);
        count += 4;
    }

    /**
     * Writes the most significant byte first, so 0x01020304 at offset 0 becomes the bytes 01 02 03
     * 04.
     */
    public void putInt(int offset, int value) {
        if (offset + 4 > buffer.length) {
            grow(offset + 4);
        }
        for (int n = 3; n >= 0; n--) {
            buffer[offset + n] = (byte)(value & 0xff);
            value >>>= 8;
        }
    }

    public int getInt(int offset) {
        // After reading the byte at offset, offset is bumped so the loop adds the next three
        // bytes, rebuilding the value putInt wrote.
        int value = buffer[offset++] & 0xff;
        for (int i = 0; i < 3; i++) {
            value = (value << 8) + (buffer[offset + i] & 0xff);
        }
        return value;
    }

    public void insertRepeated(int offset, byte value, int count) {
        // A non-positive count or an offset outside 0..count makes the call do nothing.
        if (count > 0 && offset <= this.count && offset >= 0) {
            int required = this.count + count;
            if (required > buffer.length) {
                grow(required);
            }
            // Shifts the tail right by count before filling the gap: "ABC" with offset 1, count 2
            // and value 'x' becomes "AxxBC".
            System.arraycopy(buffer, offset, buffer, offset + count, this.count - offset);
            for (int n = 0; n < count; n++) {
                buffer[offset + n] = value;
            }
            this.count = required;
        }
    }
}
