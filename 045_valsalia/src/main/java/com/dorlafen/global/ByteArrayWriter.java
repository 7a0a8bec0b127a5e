package com.dorlafen.global;

import java.util.Arrays;

/**
 * Growing byte buffer that writes numbers little-endian. Its size is the bytes written; callers
 * that fill the buffer directly (ensureCapacity, getBuffer) set the size with setSize.
 */
public class ByteArrayWriter {
    private byte[] buffer;
    private int size;

    public ByteArrayWriter() {
        this(64);
    }

    public ByteArrayWriter(int capacity) {
        buffer = new byte[Math.max(1, capacity)];
    }

    /** Grows the buffer to hold at least capacity bytes and returns it. */
    public byte[] ensureCapacity(int capacity) {
        if (capacity > buffer.length) {
            buffer = Arrays.copyOf(buffer, Math.max(capacity, buffer.length * 2));
        }
        return buffer;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public void setSize(int size) {
        ensureCapacity(size);
        this.size = size;
    }

    public int size() {
        return size;
    }

    /** Where the next byte is written: the size. */
    public int position() {
        return size;
    }

    public void write(byte[] bytes) {
        write(bytes, 0, bytes.length);
    }

    public void write(byte[] bytes, int offset, int length) {
        ensureCapacity(size + length);
        System.arraycopy(bytes, offset, buffer, size, length);
        size += length;
    }

    public void writeByte(byte b) {
        ensureCapacity(size + 1);
        buffer[size++] = b;
    }

    public void writeByteValue(int b) {
        writeByte((byte) b);
    }

    public void append(int b) {
        writeByte((byte) b);
    }

    /** Appends what other holds. */
    public void append(ByteArrayWriter other) {
        write(other.buffer, 0, other.size);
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

    private void writeNumber(long value, int count) {
        ensureCapacity(size + count);
        LittleEndian.writeLong(value, buffer, size, count);
        size += count;
    }

    /** Overwrites the 4 bytes at position with value. */
    public void putInt(int position, int value) {
        LittleEndian.writeInt(value, buffer, position, 4);
    }

    /** Inserts b at position, moving the bytes after it. */
    public void insertByte(int position, byte b) {
        ensureCapacity(size + 1);
        System.arraycopy(buffer, position, buffer, position + 1, size - position);
        buffer[position] = b;
        size++;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(buffer, size);
    }

    /** The first length bytes, as a new array. */
    public byte[] toByteArray(int length) {
        return Arrays.copyOf(buffer, length);
    }

    /** The bytes as text in encoding, or in the platform's where encoding is null. */
    public String decode(String encoding) {
        return encoding == null ? new String(buffer, 0, size) : new String(buffer, 0, size, java.nio.charset.Charset.forName(encoding));
    }

    /** Empties the writer, keeping its buffer. */
    public void reset() {
        size = 0;
    }

    /** The bytes as text in encoding. */
    public String toString(String encoding) {
        return new String(buffer, 0, size, java.nio.charset.Charset.forName(encoding));
    }
}
