package com.valsalia.concurrent;

import com.dorlafen.global.ByteArrayWriter;
import com.dorlafen.global.SqlException;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * A file opened for reading and writing at positions, as FileAccess.open hands it out.
 */
public class RandomAccessStore {
    private final RandomAccessFile file;

    RandomAccessStore(RandomAccessFile file) {
        this.file = file;
    }

    public long length() throws SQLException {
        try {
            return file.length();
        } catch (IOException e) {
            throw SqlException.wrap(e, 0x60000);
        }
    }

    public void setLength(long length) throws SQLException {
        try {
            file.setLength(length);
        } catch (IOException e) {
            throw SqlException.wrap(e, 0x60000);
        }
    }

    /** Writes length bytes of data from offset at position. */
    public void write(long position, byte[] data, int offset, int length) throws SQLException {
        try {
            file.seek(position);
            file.write(data, offset, length);
        } catch (IOException e) {
            throw SqlException.wrap(e, 0x60000);
        }
    }

    /** Reads into buffer from position; answers the bytes read, 0 at the end of the file. */
    private int read(long position, byte[] buffer) throws SQLException {
        try {
            file.seek(position);
            int n = file.read(buffer);
            return n < 0 ? 0 : n;
        } catch (IOException e) {
            throw SqlException.wrap(e, 0x60000);
        }
    }

    /** Copies source from sourcePosition to its end into this file at position. */
    public void copyFrom(long position, RandomAccessStore source, long sourcePosition) throws SQLException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = source.read(sourcePosition, buffer)) > 0) {
            write(position, buffer, 0, n);
            position += n;
            sourcePosition += n;
        }
    }

    /** Writes what in holds, to its end, into this file at position. */
    public void readFrom(long position, InputStream in) throws SQLException {
        byte[] buffer = new byte[8192];
        try {
            int n;
            while ((n = in.read(buffer)) > 0) {
                write(position, buffer, 0, n);
                position += n;
            }
        } catch (IOException e) {
            throw SqlException.wrap(e, 0x60000);
        }
    }

    /**
     * Appends to line the bytes from position up to the next CR, LF or CR LF, reading through
     * cache; answers the bytes taken, line end included, or 0 at the end of the file.
     */
    public int readLine(long position, ByteArrayWriter line, byte[] cache) throws SQLException {
        int taken = 0;
        int n;
        while ((n = read(position + taken, cache)) > 0) {
            for (int i = 0; i < n; i++) {
                byte b = cache[i];
                if (b == '\n' || b == '\r') {
                    line.write(cache, 0, i);
                    taken += i + 1;
                    if (b == '\r') {
                        if (i + 1 < n) {
                            if (cache[i + 1] == '\n') {
                                taken++;
                            }
                        } else if (read(position + taken, cache) > 0 && cache[0] == '\n') {
                            taken++;
                        }
                    }
                    return taken;
                }
            }
            line.write(cache, 0, n);
            taken += n;
        }
        return taken;
    }

    public void close() throws SQLException {
        try {
            file.close();
        } catch (IOException e) {
            throw SqlException.wrap(e, 0x60000);
        }
    }
}
