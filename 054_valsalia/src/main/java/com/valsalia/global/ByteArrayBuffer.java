package com.valsalia.global;

import com.valsalia.bytes.LittleEndian;

/**
 * A growable byte array: numbers are read at an offset and appended at the end, least
 * significant byte first, as the Excel records store them.
 */
public class ByteArrayBuffer {

    private byte[] data;
    private int size;

    public ByteArrayBuffer() {
        this(64);
    }

    public ByteArrayBuffer(int capacity) {
        data = new byte[Math.max(capacity, 1)];
    }

    private void ensure(int capacity) {
        if (capacity > data.length) {
            byte[] grown = new byte[Math.max(capacity, data.length * 2)];
            System.arraycopy(data, 0, grown, 0, size);
            data = grown;
        }
    }

    /** The backing array; its first size() bytes are the content. */
    public byte[] getBuffer() {
        return data;
    }

    public byte[] array() {
        return data;
    }

    public byte[] buffer() {
        return data;
    }

    public int size() {
        return size;
    }

    public int length() {
        return size;
    }

    public byte[] toByteArray() {
        byte[] copy = new byte[size];
        System.arraycopy(data, 0, copy, 0, size);
        return copy;
    }

    public byte[] toBytes() {
        return toByteArray();
    }

    /** Sets the content length, zero-filling when it grows. */
    public void setLength(int length) {
        ensure(length);
        if (length > size) {
            java.util.Arrays.fill(data, size, length, (byte) 0);
        }
        size = length;
    }

    /** The position the next write goes to: the end of the content. */
    public int position() {
        return size;
    }

    /** Moves the end to position, so the next write goes there. */
    public void setPosition(int position) {
        setLength(position);
    }

    /** Pads the content with zeros up to length. */
    public void padTo(int length) {
        if (length > size) {
            setLength(length);
        }
    }

    public void reserve(int length) {
        setLength(size + length);
    }

    public byte getByte(int offset) {
        return data[offset];
    }

    public byte byteAt(int offset) {
        return data[offset];
    }

    public byte readByte(int offset) {
        return data[offset];
    }

    public int getUnsignedByte(int offset) {
        return data[offset] & 0xFF;
    }

    public int readUnsignedByte(int offset) {
        return data[offset] & 0xFF;
    }

    public int getByteAsInt(int offset) {
        return data[offset] & 0xFF;
    }

    public int getInt(int offset, int length) {
        return LittleEndian.read(data, offset, length);
    }

    public int readInt(int offset, int length) {
        return LittleEndian.read(data, offset, length);
    }

    public int getNumber(int offset, int length) {
        return LittleEndian.read(data, offset, length);
    }

    public long getLong(int offset, int length) {
        return LittleEndian.readLong(data, offset, length);
    }

    public void putByte(int offset, byte value) {
        data[offset] = value;
    }

    public void setByte(int offset, byte value) {
        data[offset] = value;
    }

    public void putShort(int offset, int value) {
        LittleEndian.write(value, data, offset, 2);
    }

    public void setShort(int offset, int value) {
        LittleEndian.write(value, data, offset, 2);
    }

    public void setInt(int offset, int value) {
        LittleEndian.write(value, data, offset, 4);
    }

    public void putInt(int offset, int value) {
        LittleEndian.write(value, data, offset, 4);
    }

    public void insertByte(int offset, byte value) {
        insert(offset, 1);
        data[offset] = value;
    }

    public void insertShort(int offset, int value) {
        insert(offset, 2);
        LittleEndian.write(value, data, offset, 2);
    }

    private void insert(int offset, int length) {
        ensure(size + length);
        System.arraycopy(data, offset, data, offset + length, size - offset);
        size += length;
    }

    public void write(byte[] bytes) {
        write(bytes, 0, bytes.length);
    }

    public void write(byte[] bytes, int offset, int length) {
        ensure(size + length);
        System.arraycopy(bytes, offset, data, size, length);
        size += length;
    }

    public void append(byte value) {
        writeNumber(value, 1);
    }

    public void append(ByteArrayBuffer other, int offset, int length) {
        write(other.data, offset, length);
    }

    private void writeNumber(long value, int length) {
        ensure(size + length);
        LittleEndian.write(value, data, size, length);
        size += length;
    }

    public void writeByte(byte value) {
        writeNumber(value, 1);
    }

    public void writeShort(int value) {
        writeNumber(value, 2);
    }

    public void writeInt(int value) {
        writeNumber(value, 4);
    }

    public void writeLong(long value) {
        writeNumber(value, 8);
    }

    /** Empties the buffer and drops a large backing array. */
    public void release() {
        size = 0;
        if (data.length > 16384) {
            data = new byte[64];
        }
    }
}
