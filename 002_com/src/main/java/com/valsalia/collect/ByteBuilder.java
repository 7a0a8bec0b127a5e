package com.valsalia.collect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

/**
 * A growable byte array: lines and rows are assembled in it, and values are written to it and read
 * back in their serialized form (a 4-byte length, then the object's serial bytes).
 */
public class ByteBuilder {
    private byte[] buf;
    private int count;
    /** Where the next read starts. */
    private int pos;

    public ByteBuilder() {
        this(64);
    }

    public ByteBuilder(int capacity) {
        buf = new byte[Math.max(capacity, 16)];
    }

    /** The internal array, grown to hold at least capacity bytes; the length stays. */
    public byte[] ensureCapacity(int capacity) {
        if (capacity > buf.length) {
            byte[] b = new byte[Math.max(capacity, buf.length << 1)];
            System.arraycopy(buf, 0, b, 0, count);
            buf = b;
        }
        return buf;
    }

    public byte[] array(int capacity) {
        return ensureCapacity(capacity);
    }

    public byte[] reserve(int capacity) {
        return ensureCapacity(capacity);
    }

    public byte[] getBuffer() {
        return buf;
    }

    public int length() {
        return count;
    }

    public int size() {
        return count;
    }

    /** Sets the length; reading starts again at the first byte. */
    public void setLength(int length) {
        ensureCapacity(length);
        count = length;
        pos = 0;
    }

    public void clear() {
        count = 0;
        pos = 0;
    }

    public void reset() {
        count = 0;
        pos = 0;
    }

    /** Moves past length bytes: reading moves on, or, past the written end, the length grows. */
    public void skip(int length) {
        if (pos + length <= count) {
            pos += length;
        } else {
            setLength(count + length);
            pos = count;
        }
    }

    public int position() {
        return pos;
    }

    public void writeInt(int value) {
        putInt(count, value);
    }

    public int readInt() {
        int v = getInt(pos);
        pos += 4;
        return v;
    }

    /** The internal array; the bytes written are the first size() of it. */
    public byte[] getBytes() {
        return buf;
    }

    public void append(byte b) {
        writeByte(b);
    }

    public void writeByte(byte b) {
        ensureCapacity(count + 1);
        buf[count++] = b;
    }

    public void write(byte[] b) {
        write(b, 0, b.length);
    }

    public void write(byte[] b, int offset, int length) {
        ensureCapacity(count + length);
        System.arraycopy(b, offset, buf, count, length);
        count += length;
    }

    /** Writes length bytes at position, over what is there, growing the content past its end. */
    public void write(int position, byte[] b, int offset, int length) {
        ensureCapacity(position + length);
        System.arraycopy(b, offset, buf, position, length);
        count = Math.max(count, position + length);
    }

    /** Reads up to length bytes at position: the count read, or -1 at the end. */
    public int read(int position, byte[] b, int offset, int length) {
        if (position >= count)
            return -1;
        int n = Math.min(length, count - position);
        System.arraycopy(buf, position, b, offset, n);
        return n;
    }

    /** Inserts length copies of value at position, moving the bytes behind it. */
    public void fill(int position, int length, byte value) {
        ensureCapacity(count + length);
        System.arraycopy(buf, position, buf, position + length, count - position);
        for (int i = 0; i < length; i++)
            buf[position + i] = value;
        count += length;
    }

    public void putInt(int offset, int value) {
        ensureCapacity(offset + 4);
        ByteCodec.writeInt(value, buf, offset, 4);
        if (count < offset + 4)
            count = offset + 4;
    }

    public int getInt(int offset) {
        return ByteCodec.readInt(buf, offset, 4);
    }

    public byte[] toByteArray() {
        byte[] b = new byte[count];
        System.arraycopy(buf, 0, b, 0, count);
        return b;
    }

    public byte[] toBytes() {
        return toByteArray();
    }

    /** The first length bytes as a new array. */
    public byte[] getBytes(int length) {
        byte[] b = new byte[length];
        System.arraycopy(buf, 0, b, 0, length);
        return b;
    }

    public String decode(String encoding) throws SQLException {
        return CharsetUtil.decode(buf, 0, count, encoding);
    }

    /** Appends the value's serial form: its length in 4 bytes, then its bytes. */
    public void writeObject(Object value, CharReplacer context) throws SQLException {
        byte[] data;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(value);
            oos.close();
            data = out.toByteArray();
        } catch (IOException e) {
            throw ErrorFactory.create("Failed to serialize " + value + ": " + e, e, 0x60000);
        }
        int at = count;
        putInt(at, data.length);
        write(data);
    }

    public void writeObject(Object value) throws SQLException {
        writeObject(value, null);
    }

    /** Reads the next value written with writeObject. */
    public Object readObject(CharReplacer context) throws SQLException {
        int[] at = {pos};
        Object value = decodeObject(buf, at, context);
        pos = at[0];
        return value;
    }

    public Object readObject() throws SQLException {
        return readObject(null);
    }

    public Object readValue() throws SQLException {
        return readObject(null);
    }

    /** Reads the value whose serial form starts at offset[0], and moves offset[0] past it. */
    public static Object decodeObject(byte[] b, int[] offset, CharReplacer context) throws SQLException {
        int length = ByteCodec.readInt(b, offset[0], 4);
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b, offset[0] + 4, length));
            Object value = in.readObject();
            offset[0] += 4 + length;
            return value;
        } catch (IOException | ClassNotFoundException e) {
            throw ErrorFactory.create("Failed to read a stored value: " + e, e, 0x60000);
        }
    }

    public String toString() {
        try {
            return new String(buf, 0, count, "ISO8859_1");
        } catch (UnsupportedEncodingException e) {
            return new String(buf, 0, count);
        }
    }
}
