package com.dorlafen.global;

/**
 * A growable byte array: rows being built, lines being read, blocks of a LOB file. The backing
 * array is handed out (buffer, reserve, ensureCapacity) so that readers can fill it in place.
 */
public class ByteBuilder implements java.io.Serializable {
    /** Returned by a reader that does not decode a value itself. */
    public static final Object UNHANDLED = new Object();

    private byte[] data;
    private int length;

    public ByteBuilder() {
        this(64);
    }

    public ByteBuilder(int capacity) {
        data = new byte[Math.max(capacity, 1)];
    }

    /** Makes room for at least capacity bytes; returns the backing array. */
    public final byte[] ensureCapacity(int capacity) {
        if (capacity > data.length) {
            byte[] n = new byte[Math.max(capacity, data.length * 2)];
            System.arraycopy(data, 0, n, 0, length);
            data = n;
        }
        return data;
    }

    public final byte[] reserve(int capacity) {
        return ensureCapacity(capacity);
    }

    /** The backing array; its first length() bytes are the content. */
    public final byte[] buffer() {
        return data;
    }

    public final byte[] array() {
        return data;
    }

    public final byte[] getBuffer() {
        return data;
    }

    public final byte[] getBytes() {
        return data;
    }

    public final byte[] rawBytes(int from) {
        return data;
    }

    public final int length() {
        return length;
    }

    public final int size() {
        return length;
    }

    public final void setLength(int length) {
        ensureCapacity(length);
        this.length = length;
    }

    public final void setSize(int length) {
        setLength(length);
    }

    public final void reset() {
        length = 0;
    }

    public final void clear() {
        length = 0;
    }

    public final void append(byte b) {
        ensureCapacity(length + 1);
        data[length++] = b;
    }

    public final void writeByte(byte b) {
        append(b);
    }

    public final void append(ByteBuilder other) {
        write(other.data, 0, other.length);
    }

    public final void write(byte[] b) {
        write(b, 0, b.length);
    }

    public final void write(byte[] b, int off, int len) {
        ensureCapacity(length + len);
        System.arraycopy(b, off, data, length, len);
        length += len;
    }

    /** Whether bytes are left from the reader's position on. */
    public final boolean hasMore(ReadPosition position) {
        return position.get() < length;
    }

    /** Places the reader at pos. */
    public static void seekTo(ReadPosition position, int pos) {
        position.set(pos);
    }

    /** Whether the reader is before end. */
    public static boolean hasMoreBefore(ReadPosition position, int end) {
        return position.get() < end;
    }

    /** The four-byte int (as writeInt writes it) at the reader's position, which moves past it. */
    public static int readInt(byte[] b, ReadPosition position) {
        int v = ByteCodec.readInt(b, position.get(), 4);
        position.set(position.get() + 4);
        return v;
    }

    /** The eight-byte long at the reader's position, which moves past it. */
    public static long readLong(byte[] b, ReadPosition position) {
        long v = ByteCodec.readLong(b, position.get(), 8);
        position.set(position.get() + 8);
        return v;
    }

    /** Appends the int as four bytes, as ByteCodec writes it. */
    public final void writeInt(int v) {
        ensureCapacity(length + 4);
        ByteCodec.write(v, data, length, 4);
        length += 4;
    }

    /** Inserts count fill bytes at position pos. */
    public final void insert(int pos, int count, byte fill) {
        ensureCapacity(length + count);
        System.arraycopy(data, pos, data, pos + count, length - pos);
        java.util.Arrays.fill(data, pos, pos + count, fill);
        length += count;
    }

    public final byte[] toByteArray() {
        byte[] a = new byte[length];
        System.arraycopy(data, 0, a, 0, length);
        return a;
    }

    /** The bytes decoded with the character set (the platform's when null). */
    public final String toString(String charset) throws java.sql.SQLException {
        return StringUtil.decode(data, 0, length, charset);
    }

    public final String readString(String charset) throws java.sql.SQLException {
        return toString(charset);
    }

    /** A copy of the first n bytes. */
    public final byte[] toBytes(int n) {
        byte[] a = new byte[n];
        System.arraycopy(data, 0, a, 0, n);
        return a;
    }
}
