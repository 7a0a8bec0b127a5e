package com.dorlafen.global;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

/**
 * A growable byte buffer written at a moving position, numbers little-endian as the database
 * pages hold them. size() is the length of the content; setPosition moves the position and cuts
 * the content there, while reserve, putInt and putShort extend the content without moving it.
 * The static read methods take values back out of a byte array at a ByteReader's position.
 */
public class BinaryWriter {
    /** What a reader returns for a tag it doesn't know. */
    public static final Object NO_VALUE = new Object();

    private byte[] buf;
    private int count;
    private int pos;

    public BinaryWriter() {
        this(64);
    }

    public BinaryWriter(int capacity) {
        buf = new byte[Math.max(capacity, 16)];
    }

    /** The backing array, grown to hold at least n bytes. */
    public byte[] ensureCapacity(int n) {
        if (n > buf.length) {
            byte[] b = new byte[Math.max(n, buf.length * 2)];
            System.arraycopy(buf, 0, b, 0, count);
            buf = b;
        }
        return buf;
    }

    /** The content made at least n bytes long; returns the backing array to write into. */
    public byte[] reserve(int n) {
        ensureCapacity(n);
        if (count < n) {
            count = n;
        }
        return buf;
    }

    public byte[] array() {
        return buf;
    }

    public byte[] getBuffer() {
        return buf;
    }

    public int size() {
        return count;
    }

    public int length() {
        return count;
    }

    public int position() {
        return pos;
    }

    public void setPosition(int p) {
        ensureCapacity(p);
        pos = p;
        count = p;
    }

    public void reset() {
        pos = 0;
        count = 0;
    }

    public void skip(int n) {
        pos += n;
        reserve(pos);
    }

    public byte[] toByteArray() {
        byte[] b = new byte[count];
        System.arraycopy(buf, 0, b, 0, count);
        return b;
    }

    private void advance(int n) {
        pos += n;
        if (count < pos) {
            count = pos;
        }
    }

    public void write(byte b) {
        ensureCapacity(pos + 1);
        buf[pos] = b;
        advance(1);
    }

    public void put(byte b) {
        write(b);
    }

    public void writeByte(byte b) {
        write(b);
    }

    public void writeByte(int b) {
        write((byte) b);
    }

    public void writeTag(byte b) {
        write(b);
    }

    public void writeBoolean(boolean b) {
        write((byte) (b ? 1 : 0));
    }

    public void write(byte[] b) {
        write(b, 0, b.length);
    }

    public void write(byte[] b, int off, int len) {
        ensureCapacity(pos + len);
        System.arraycopy(b, off, buf, pos, len);
        advance(len);
    }

    public void writeShort(int v) {
        ensureCapacity(pos + 2);
        NumberCodec.writeInt(v, buf, pos, 2);
        advance(2);
    }

    public void writeShort(short v) {
        writeShort((int) v);
    }

    public void writeInt(int v) {
        ensureCapacity(pos + 4);
        NumberCodec.writeInt(v, buf, pos, 4);
        advance(4);
    }

    public void putInt(int v) {
        writeInt(v);
    }

    public void append(int v) {
        writeInt(v);
    }

    public void writeLong(long v) {
        ensureCapacity(pos + 8);
        NumberCodec.writeLong(v, buf, pos, 8);
        advance(8);
    }

    public void append(BinaryWriter other) {
        write(other.buf, 0, other.count);
    }

    /** Inserts a byte at p, moving the content from there one place on. */
    public void insertByte(int p, byte b) {
        ensureCapacity(count + 1);
        System.arraycopy(buf, p, buf, p + 1, count - p);
        buf[p] = b;
        count++;
        pos++;
    }

    public void putInt(int off, int v) {
        NumberCodec.writeInt(v, reserveAt(off, 4), off, 4);
    }

    public void putShort(int off, int v) {
        NumberCodec.writeInt(v, reserveAt(off, 2), off, 2);
    }

    private byte[] reserveAt(int off, int len) {
        return reserve(Math.max(count, off + len));
    }

    public void writeAt(int p, byte[] b, int off, int len) {
        System.arraycopy(b, off, reserveAt(p, len), p, len);
    }

    /** Up to len bytes of the content from p; -1 when p is at or past the end. */
    public int readAt(int p, byte[] b, int off, int len) {
        if (p >= count) {
            return -1;
        }
        int n = Math.min(len, count - p);
        System.arraycopy(buf, p, b, off, n);
        return n;
    }

    /** Text as its UTF-8 length and bytes; null as length -1. */
    public static void writeString(BinaryWriter out, String s) {
        if (s == null) {
            out.writeInt(-1);
        } else {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            out.writeInt(b.length);
            out.write(b);
        }
    }

    public static int readInt(byte[] bytes, ByteReader reader) throws SQLException {
        return NumberCodec.readInt(bytes, reader.take(4), 4);
    }

    public static boolean readBoolean(byte[] bytes, ByteReader reader) throws SQLException {
        return bytes[reader.take(1)] != 0;
    }

    public static String readString(byte[] bytes, ByteReader reader) throws SQLException {
        int n = readInt(bytes, reader);
        if (n < 0) {
            return null;
        }
        return new String(bytes, reader.take(n), n, StandardCharsets.UTF_8);
    }
}
