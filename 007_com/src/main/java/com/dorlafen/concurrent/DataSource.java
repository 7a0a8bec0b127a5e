package com.dorlafen.concurrent;

import com.dorlafen.global.ExceptionFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.sql.SQLException;

/**
 * The contents of a file held in memory: a remote file read whole, a memory table, a temporary
 * index. It grows in chunks of the given size.
 */
public class DataSource {
    protected byte[] data;
    protected long length;
    protected long chunk;
    protected final ConnectOptions options;

    protected DataSource(ConnectOptions options, int chunk) {
        this.options = options;
        this.chunk = Math.max(chunk, 512);
        this.data = new byte[(int) Math.min(this.chunk, 65536)];
    }

    public static DataSource create(ConnectOptions options, int chunk) {
        return new DataSource(options, chunk);
    }

    public static DataSource open(ConnectOptions options, int chunk) {
        return new DataSource(options, chunk);
    }

    public long length() {
        return length;
    }

    /** The size as the handle of a remote file reports it. */
    public long getIntValue() {
        return length;
    }

    public void setChunk(long chunk) {
        this.chunk = Math.max(chunk, 1);
    }

    private void ensure(long size) throws SQLException {
        if (size > Integer.MAX_VALUE - 8) {
            throw ExceptionFactory.create("A file in memory can't grow beyond 2GB.", 393216);
        }
        if (size > data.length) {
            long grown = Math.max(size, data.length + Math.max(chunk, data.length / 2));
            byte[] b = new byte[(int) Math.min(grown, Integer.MAX_VALUE - 8)];
            System.arraycopy(data, 0, b, 0, (int) length);
            data = b;
        }
    }

    public void setLength(long newLength) throws SQLException {
        ensure(newLength);
        if (newLength > length) {
            java.util.Arrays.fill(data, (int) length, (int) newLength, (byte) 0);
        }
        length = newLength;
    }

    /** Empties the contents from pos on. */
    public void reset(long pos) throws SQLException {
        setLength(pos);
    }

    public int read(long pos, byte[] b, int off, int len) throws SQLException {
        if (pos >= length) {
            return len == 0 ? 0 : -1;
        }
        int n = (int) Math.min(len, length - pos);
        System.arraycopy(data, (int) pos, b, off, n);
        return n;
    }

    public void write(long pos, byte[] b, int off, int len) throws SQLException {
        ensure(pos + len);
        if (pos > length) {
            java.util.Arrays.fill(data, (int) length, (int) pos, (byte) 0);
        }
        System.arraycopy(b, off, data, (int) pos, len);
        if (pos + len > length) {
            length = pos + len;
        }
    }

    /** A copy of the contents. */
    /** Lets go of the contents. */
    public void close() {
        data = null;
        length = 0;
    }

    public byte[] toByteArray() {
        byte[] b = new byte[(int) length];
        System.arraycopy(data, 0, b, 0, (int) length);
        return b;
    }

    /**
     * Appends what the stream gives, up to expected bytes, and closes the stream and the socket
     * it came from.
     */
    public void load(Object fileOptions, InputStream in, Socket socket, long expected, boolean close)
            throws IOException, SQLException {
        byte[] b = new byte[65536];
        long left = expected;
        try {
            int n;
            while (left > 0 && (n = in.read(b, 0, (int) Math.min(b.length, left))) > 0) {
                write(length, b, 0, n);
                left -= n;
            }
        } finally {
            if (close) {
                in.close();
                if (socket != null) {
                    socket.close();
                }
            }
        }
    }

    public void load(Object fileOptions, InputStream in, boolean close) throws IOException, SQLException {
        load(fileOptions, in, null, Long.MAX_VALUE, close);
    }
}
