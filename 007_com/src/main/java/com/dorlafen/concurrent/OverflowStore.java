package com.dorlafen.concurrent;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.LongList;
import com.dorlafen.global.Serializer;

import java.sql.SQLException;

/**
 * The values a row codec holds past its in-memory cache, serialized one after another into a
 * temporary file opened on the first value. A slot names a value by its index from 0: an indexed
 * slot holds the index negated in four bytes, a compact slot the tag -1 and the index in the next
 * four. A byte array comes back as it was stored, so the raw reads are the plain ones. The first,
 * third and fourth constructor arguments are the callers' and are not read.
 */
public class OverflowStore {
    private final ConnectOptions options;
    private FileHandle file;
    private final LongList starts = new LongList();
    private long end;

    public OverflowStore(Object owner, ConnectOptions options, boolean flag, Object name) {
        this.options = options;
    }

    private synchronized int append(Object value) throws SQLException {
        if (file == null) {
            file = FileFactory.createTemp("overflow", options);
        }
        ByteBuilder out = new ByteBuilder();
        Serializer.write(out, value);
        file.writeAt(end, out.getBuffer(), 0, out.length());
        starts.add(end);
        end += out.length();
        return starts.size() - 1;
    }

    private synchronized Object read(int index) throws SQLException {
        long start = starts.get(index);
        long stop = index + 1 < starts.size() ? starts.get(index + 1) : end;
        byte[] b = new byte[(int) (stop - start)];
        file.readFully(start, b);
        ByteBuilder in = new ByteBuilder(b.length);
        in.write(b);
        return Serializer.read(in);
    }

    public void writeIndexed(Object value, byte[] buffer, int idx) throws SQLException {
        ByteCodec.write(-append(value), buffer, idx, 4);
    }

    public void writeCompact(Object value, byte[] buffer, int idx) throws SQLException {
        int index = append(value);
        buffer[idx] = -1;
        ByteCodec.write(index, buffer, idx + 1, 4);
    }

    public void writeBytesIndexed(byte[] value, byte[] buffer, int idx) throws SQLException {
        writeIndexed(value, buffer, idx);
    }

    public void writeBytesCompact(byte[] value, byte[] buffer, int idx) throws SQLException {
        writeCompact(value, buffer, idx);
    }

    public Object readIndexed(int index) throws SQLException {
        return read(index);
    }

    public Object readCompact(byte[] data, int offset) throws SQLException {
        return read(ByteCodec.read(data, offset + 1, 4));
    }

    public Object readRawIndexed(int index) throws SQLException {
        return read(index);
    }

    public Object readRawCompact(byte[] data, int offset) throws SQLException {
        return readCompact(data, offset);
    }

    public byte[] readBytesIndexed(int index) throws SQLException {
        return (byte[]) read(index);
    }

    public byte[] readBytesCompact(byte[] data, int offset) throws SQLException {
        return (byte[]) readCompact(data, offset);
    }

    /** Copies the value, or its first size bytes when size is positive and smaller; its length. */
    public int readBytesIndexedInto(int index, byte[] buffer, int idx, int size) throws SQLException {
        byte[] b = readBytesIndexed(index);
        System.arraycopy(b, 0, buffer, idx, size <= 0 || size > b.length ? b.length : size);
        return b.length;
    }

    public int readBytesCompactInto(byte[] data, int offset, byte[] buffer, int idx, int size) throws SQLException {
        return readBytesIndexedInto(ByteCodec.read(data, offset + 1, 4), buffer, idx, size);
    }

    /** Copies the value into out from pos on; its length. */
    public int readBytesCompactTo(byte[] data, int offset, ByteBuilder out, int pos) throws SQLException {
        byte[] b = readBytesCompact(data, offset);
        System.arraycopy(b, 0, out.ensureCapacity(pos + b.length), pos, b.length);
        return b.length;
    }

    public synchronized void close() {
        if (file != null) {
            try {
                file.close();
            } catch (SQLException e) {
                // the temporary file is deleted when the JVM ends
            }
            file = null;
        }
    }
}
