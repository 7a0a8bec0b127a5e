package com.valsalia.io;

import com.valsalia.global.SQLState;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * A file read and written at absolute positions.
 */
public class RandomFile implements SeekableInput {

    private final RandomAccessFile file;

    protected RandomFile(RandomAccessFile file) {
        this.file = file;
    }

    public int read(long position, byte[] b, int off, int len) throws SQLException {
        try {
            file.seek(position);
            int total = 0;
            while (total < len) {
                int n = file.read(b, off + total, len - total);
                if (n < 0) {
                    break;
                }
                total += n;
            }
            return total;
        } catch (IOException e) {
            throw failure(e);
        }
    }

    public int read(long position, byte[] b) throws SQLException {
        return read(position, b, 0, b.length);
    }

    /** Reads len bytes at position; fewer is an error. */
    public void readAt(long position, byte[] b, int off, int len) throws SQLException {
        if (read(position, b, off, len) != len) {
            throw SQLState.SQLException("A corrupted data", 139264);
        }
    }

    public void write(long position, byte[] b, int off, int len) throws SQLException {
        try {
            file.seek(position);
            file.write(b, off, len);
        } catch (IOException e) {
            throw failure(e);
        }
    }

    public void writeBytes(long position, byte[] b) throws SQLException {
        write(position, b, 0, b.length);
    }

    public long length() throws SQLException {
        try {
            return file.length();
        } catch (IOException e) {
            throw failure(e);
        }
    }

    /** Whether the file still holds at least length bytes. */
    public boolean checkAccess(int length) throws SQLException {
        return length() >= length;
    }

    /** Writes the whole of source into this file from position. */
    public void copyFrom(long position, RandomFile source) throws SQLException {
        byte[] buffer = new byte[4096];
        long size = source.length();
        for (long done = 0; done < size; ) {
            int n = source.read(done, buffer, 0, (int) Math.min(buffer.length, size - done));
            write(position + done, buffer, 0, n);
            done += n;
        }
    }

    public void close() throws SQLException {
        try {
            file.close();
        } catch (IOException e) {
            throw failure(e);
        }
    }

    private static SQLException failure(IOException e) {
        return SQLState.SQLException(e.getMessage(), 139264);
    }
}
