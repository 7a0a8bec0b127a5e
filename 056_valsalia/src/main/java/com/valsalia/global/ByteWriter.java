package com.valsalia.global;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

/**
 * A growable array of bytes that records, keys and lines are built in. Positions count from 0;
 * a remove takes a start and a count.
 */
public class ByteWriter {

    private byte[] buf;
    private int count;

    public ByteWriter() {
        this(32);
    }

    public ByteWriter(int capacity) {
        buf = new byte[Math.max(capacity, 1)];
    }

    private void ensure(int n) {
        if (n > buf.length) {
            byte[] b = new byte[Math.max(n, buf.length * 2)];
            System.arraycopy(buf, 0, b, 0, count);
            buf = b;
        }
    }

    public int size() {
        return count;
    }

    public int length() {
        return count;
    }

    /** Sets the count of bytes; new bytes are zero. */
    public void setSize(int n) {
        ensure(n);
        if (n > count)
            java.util.Arrays.fill(buf, count, n, (byte) 0);
        count = n;
    }

    public void setLength(int n) {
        setSize(n);
    }

    public void reset() {
        count = 0;
    }

    /** The backing array; its first length() bytes are the content. */
    public byte[] getBuffer() {
        return buf;
    }

    public byte[] array() {
        return buf;
    }

    public byte[] bytes() {
        return buf;
    }

    public byte[] toByteArray() {
        byte[] b = new byte[count];
        System.arraycopy(buf, 0, b, 0, count);
        return b;
    }

    public byte byteAt(int i) {
        return buf[i];
    }

    public void set(int i, byte b) {
        buf[i] = b;
    }

    public void setByte(int i, byte b) {
        buf[i] = b;
    }

    public void setByteAt(int i, byte b) {
        buf[i] = b;
    }

    public void writeByte(byte b) {
        ensure(count + 1);
        buf[count++] = b;
    }

    public void append(byte b) {
        writeByte(b);
    }

    public void write(byte[] b, int off, int len) {
        ensure(count + len);
        System.arraycopy(b, off, buf, count, len);
        count += len;
    }

    public void write(byte[] b) {
        write(b, 0, b.length);
    }

    /** Appends b n times. */
    public void writeRepeated(int n, byte b) {
        ensure(count + n);
        java.util.Arrays.fill(buf, count, count + n, b);
        count += n;
    }

    public void writeFill(int n, byte b) {
        writeRepeated(n, b);
    }

    public void fill(int n, byte b) {
        writeRepeated(n, b);
    }

    /** Appends the four bytes of v, most significant first. */
    public void writeInt_unsigned(int v) {
        ensure(count + 4);
        ByteUtil.putInt(v, buf, count, 4);
        count += 4;
    }

    /** Inserts b n times at pos. */
    public void insertRepeated(int pos, int n, byte b) {
        ensure(count + n);
        System.arraycopy(buf, pos, buf, pos + n, count - pos);
        java.util.Arrays.fill(buf, pos, pos + n, b);
        count += n;
    }

    public void insert(int pos, int n, byte b) {
        insertRepeated(pos, n, b);
    }

    public void insert(int pos, byte b) {
        insertRepeated(pos, 1, b);
    }

    public void insertAt(int pos, byte b) {
        insertRepeated(pos, 1, b);
    }

    /** Removes n bytes from start. */
    public void remove(int start, int n) {
        System.arraycopy(buf, start + n, buf, start, count - start - n);
        count -= n;
    }

    public void deleteBytes(int start, int n) {
        remove(start, n);
    }

    /** The content as text in the named character set. */
    public String getString(String charset) throws SQLException {
        try {
            return charset == null ? new String(buf, 0, count) : new String(buf, 0, count, charset);
        } catch (UnsupportedEncodingException e) {
            throw ErrorFactory.create("Unsupported character set " + charset, 0x22000);
        }
    }

    public String decode(String charset) throws SQLException {
        return getString(charset);
    }

    public String readString(String charset) throws SQLException {
        return getString(charset);
    }
}
