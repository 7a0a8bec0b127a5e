package com.valsalia.global;

/**
 * A growable byte array. Writes append at the end (the position, which is also the size); the
 * "at" forms write at a given offset and grow the array to cover it. Numbers are little-endian.
 */
public class ByteArrayBuilder {
    private byte[] data;
    private int count;

    public ByteArrayBuilder() {
        this(64);
    }

    public ByteArrayBuilder(int capacity) {
        data = new byte[capacity > 0 ? capacity : 16];
    }

    private void ensure(int size) {
        if (size > data.length) {
            byte[] bigger = new byte[Math.max(size, data.length << 1)];
            System.arraycopy(data, 0, bigger, 0, count);
            data = bigger;
        }
    }

    /** Sets the size; new bytes are zero. */
    public void setLength(int size) {
        ensure(size);
        if (size > count) {
            java.util.Arrays.fill(data, count, size, (byte) 0);
        }
        count = size;
    }

    /** Empties the builder; the array is kept. */
    public void reset() {
        count = 0;
    }

    public void setSize(int size) {
        setLength(size);
    }

    public void setPosition(int position) {
        setLength(position);
    }

    public int size() {
        return count;
    }

    public int length() {
        return count;
    }

    public int position() {
        return count;
    }

    public int getPosition() {
        return count;
    }

    /** Appends n zero bytes. */
    public void reserve(int n) {
        setLength(count + n);
    }

    public void advance(int n) {
        setLength(count + n);
    }

    /** Grows with zero bytes up to size; a longer content is left as it is. */
    public void padTo(int size) {
        if (count < size) {
            setLength(size);
        }
    }

    /** The backing array; only the first size() bytes are content. */
    public byte[] getBuffer() {
        return data;
    }

    public byte[] buffer() {
        return data;
    }

    public byte[] toByteArray() {
        byte[] copy = new byte[count];
        System.arraycopy(data, 0, copy, 0, count);
        return copy;
    }

    public byte[] toBytes() {
        return toByteArray();
    }

    public byte[] getBytes() {
        return toByteArray();
    }

    public void close() {
        data = new byte[0];
        count = 0;
    }

    // ---- appending

    public void writeByte(byte b) {
        ensure(count + 1);
        data[count++] = b;
    }

    public void appendByte(byte b) {
        writeByte(b);
    }

    public void writeShort(int v) {
        ensure(count + 2);
        ByteUtil.putInt(v, data, count, 2);
        count += 2;
    }

    public void appendShort(int v) {
        writeShort(v);
    }

    public void writeInt(int v) {
        ensure(count + 4);
        ByteUtil.putInt(v, data, count, 4);
        count += 4;
    }

    public void appendInt(int v) {
        writeInt(v);
    }

    public void writeLong(long v) {
        ensure(count + 8);
        ByteUtil.putLong(v, data, count, 8);
        count += 8;
    }

    public void write(byte[] b) {
        write(b, 0, b.length);
    }

    public void write(byte[] b, int off, int len) {
        ensure(count + len);
        System.arraycopy(b, off, data, count, len);
        count += len;
    }

    /** Appends len bytes of another builder from its offset off. */
    public void append(ByteArrayBuilder src, int off, int len) {
        write(src.data, off, len);
    }

    // ---- inserting

    public void insertByte(int pos, byte b) {
        ensure(count + 1);
        System.arraycopy(data, pos, data, pos + 1, count - pos);
        data[pos] = b;
        count++;
    }

    public void insertShort(int pos, int v) {
        ensure(count + 2);
        System.arraycopy(data, pos, data, pos + 2, count - pos);
        ByteUtil.putInt(v, data, pos, 2);
        count += 2;
    }

    // ---- writing at an offset

    private void cover(int end) {
        if (end > count) {
            setLength(end);
        }
    }

    public void setByte(int pos, byte b) {
        cover(pos + 1);
        data[pos] = b;
    }

    public void putByte(int pos, byte b) {
        setByte(pos, b);
    }

    public void writeByteAt(int pos, byte b) {
        setByte(pos, b);
    }

    public void setShort(int pos, int v) {
        cover(pos + 2);
        ByteUtil.putInt(v, data, pos, 2);
    }

    public void putShort(int pos, int v) {
        setShort(pos, v);
    }

    public void writeShortAt(int pos, int v) {
        setShort(pos, v);
    }

    public void setInt(int pos, int v) {
        cover(pos + 4);
        ByteUtil.putInt(v, data, pos, 4);
    }

    public void putInt(int pos, int v) {
        setInt(pos, v);
    }

    // ---- reading

    public byte getByte(int pos) {
        return data[pos];
    }

    public byte byteAt(int pos) {
        return data[pos];
    }

    public byte readByte(int pos) {
        return data[pos];
    }

    public int getByteAsInt(int pos) {
        return data[pos] & 0xff;
    }

    public int readUnsignedByte(int pos) {
        return data[pos] & 0xff;
    }

    /** A little-endian number of n bytes (1 to 4); under 4 bytes it is unsigned. */
    public int getInt(int pos, int n) {
        return ByteUtil.getInt(data, pos, n);
    }

    /** The 4-byte little-endian int at pos. */
    public int getInt(int pos) {
        return ByteUtil.getInt(data, pos, 4);
    }

    public int readInt(int pos, int n) {
        return ByteUtil.getInt(data, pos, n);
    }

    public int readUnsigned(int pos, int n) {
        return ByteUtil.getInt(data, pos, n);
    }

    public long getLong(int pos, int n) {
        return ByteUtil.getLong(data, pos, n);
    }

    public long readLong(int pos, int n) {
        return ByteUtil.getLong(data, pos, n);
    }
}
