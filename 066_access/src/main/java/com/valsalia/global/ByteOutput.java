package com.valsalia.global;

import java.util.Arrays;

/**
 * Builds a byte array: bytes and little-endian shorts and ints are appended, and earlier
 * positions can be patched.
 */
public class ByteOutput {
    private byte[] buffer;
    private int length;

    public ByteOutput() {
        this(64);
    }

    public ByteOutput(int capacity) {
        buffer = new byte[Math.max(capacity, 16)];
    }

    private void ensure(int capacity) {
        if (capacity > buffer.length) {
            buffer = Arrays.copyOf(buffer, Math.max(capacity, buffer.length * 2));
        }
    }

    /**
     * The backing array, grown to hold at least minLength bytes; the length stays.
     */
    public byte[] bytesAt(int minLength) {
        ensure(minLength);
        return buffer;
    }

    /**
     * The backing array as it is: bytes written into it below length() change the output.
     */
    public byte[] buffer() {
        return buffer;
    }

    public int length() {
        return length;
    }

    public void setLength(int newLength) {
        ensure(newLength);
        length = newLength;
    }

    public void setByte(int position, byte value) {
        ensure(position + 1);
        buffer[position] = value;
    }

    public void write(byte[] data) {
        write(data, 0, data.length);
    }

    public void write(byte[] data, int offset, int count) {
        ensure(length + count);
        System.arraycopy(data, offset, buffer, length, count);
        length += count;
    }

    public void writeByte(byte value) {
        ensure(length + 1);
        buffer[length++] = value;
    }

    public void writeShort(int value) {
        ensure(length + 2);
        ByteArrays.writeInt(value, buffer, length, 2);
        length += 2;
    }

    public void writeInt(int value) {
        ensure(length + 4);
        ByteArrays.writeInt(value, buffer, length, 4);
        length += 4;
    }

    /**
     * Appends a four-byte int; a definition ends with two of them.
     */
    public void writeTrailer(int value) {
        writeInt(value);
    }

    public void append(ByteOutput other) {
        write(other.buffer, 0, other.length);
    }

    public void putShort(int position, int value) {
        ensure(position + 2);
        ByteArrays.writeInt(value, buffer, position, 2);
    }

    public void putInt(int position, int value) {
        ensure(position + 4);
        ByteArrays.writeInt(value, buffer, position, 4);
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(buffer, length);
    }
}
