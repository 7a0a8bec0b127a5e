package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * Positioned reads and writes on a file opened on first use, and the length change of an open
 * file.
 */
public class FileUtils {
    private final File file;
    private RandomAccessFile raf;

    public FileUtils(File file) {
        this.file = file;
    }

    public static void setLength(RandomAccessFile raf, long newLength) throws IOException {
        raf.setLength(newLength);
    }

    private RandomAccessFile open() throws SQLException {
        if (raf == null) {
            try {
                raf = new RandomAccessFile(file, "rw");
            } catch (IOException e) {
                throw SQLState.SQLException(e.toString(), 393216);
            }
        }
        return raf;
    }

    public int read(long pos, byte[] b, int off, int len) throws SQLException {
        try {
            RandomAccessFile f = open();
            f.seek(pos);
            return f.read(b, off, len);
        } catch (IOException e) {
            throw SQLState.SQLException(e.toString(), 393216);
        }
    }

    public void write(long pos, byte[] b, int off, int len) throws SQLException {
        try {
            RandomAccessFile f = open();
            f.seek(pos);
            f.write(b, off, len);
        } catch (IOException e) {
            throw SQLState.SQLException(e.toString(), 393216);
        }
    }

    public long length() throws SQLException {
        try {
            return open().length();
        } catch (IOException e) {
            throw SQLState.SQLException(e.toString(), 393216);
        }
    }

    public void setLength(long newLength) throws SQLException {
        try {
            open().setLength(newLength);
        } catch (IOException e) {
            throw SQLState.SQLException(e.toString(), 393216);
        }
    }

    /** Closing errors are dropped: the handle is gone either way. */
    public void close() {
        if (raf != null) {
            try {
                raf.close();
            } catch (IOException e) {
                // nothing more to release
            }
            raf = null;
        }
    }
}
