package com.valsalia.concurrent;

import com.dorlafen.global.ByteArrayWriter;
import com.dorlafen.global.SqlException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.sql.SQLException;

/**
 * A file opened for reading and writing at positions, as FileAccess.open hands it out; the
 * storage that database files are read and written through (SharedFile).
 */
public class RandomAccessStore implements SharedFile {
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
    public synchronized void write(long position, byte[] data, int offset, int length) throws SQLException {
        try {
            file.seek(position);
            file.write(data, offset, length);
        } catch (IOException e) {
            throw SqlException.wrap(e, 0x60000);
        }
    }

    /** Reads into buffer from position; answers the bytes read, fewer only at the end of the file. */
    public synchronized int read(long position, byte[] buffer) throws SQLException {
        try {
            file.seek(position);
            int total = 0;
            int n;
            while (total < buffer.length && (n = file.read(buffer, total, buffer.length - total)) > 0) {
                total += n;
            }
            return total;
        } catch (IOException e) {
            throw SqlException.wrap(e, 0x60000);
        }
    }

    /** Reads length bytes from position into buffer at offset; the file must hold them. */
    public synchronized void readBytes(long position, byte[] buffer, int offset, int length) throws SQLException {
        try {
            file.seek(position);
            file.readFully(buffer, offset, length);
        } catch (EOFException e) {
            throw SqlException.wrap("The file ends before " + (position + length), e, 0x60000);
        } catch (IOException e) {
            throw SqlException.wrap(e, 0x60000);
        }
    }

    public void write(long position, byte[] data) throws SQLException {
        write(position, data, 0, data.length);
    }

    public void writeRange(long position, byte[] data, int offset, int length) throws SQLException {
        write(position, data, offset, length);
    }

    public void writeByte(long position, int value) throws SQLException {
        write(position, new byte[] {(byte) value}, 0, 1);
    }

    public void assign(long bookmark, int row) throws SQLException {
        write(bookmark, new byte[] {(byte) row, (byte) (row >> 8), (byte) (row >> 16), (byte) (row >> 24)}, 0, 4);
    }

    /**
     * Locks the region on the file, waiting up to mode milliseconds while another holds it; a
     * region still held then fails. A read-only file takes shared locks only.
     */
    public LockHandle lockRange(Object owner, long position, long length, boolean exclusive, int mode) throws SQLException {
        long until = System.currentTimeMillis() + Math.max(mode, 0);
        try {
            while (true) {
                FileLock lock = null;
                try {
                    lock = file.getChannel().tryLock(position, length, !exclusive);
                } catch (OverlappingFileLockException e) {
                    // held by another user in this process
                }
                if (lock != null) {
                    final FileLock held = lock;
                    return () -> {
                        try {
                            held.release();
                        } catch (IOException e) {
                            throw SqlException.wrap(e, 0x60000);
                        }
                    };
                }
                if (System.currentTimeMillis() >= until) {
                    throw SqlException.create("Failed to lock the data region[" + position + "," + (position + length) + "]", 721152);
                }
                Thread.sleep(10);
            }
        } catch (IOException e) {
            throw SqlException.wrap(e, 0x60000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw SqlException.wrap(e, 721152);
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
