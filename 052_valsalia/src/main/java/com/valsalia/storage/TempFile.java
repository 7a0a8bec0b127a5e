/*
 * Owns one scratch file made by LocalFile.newTempFile under a base location and opened read-write
 * for random access. write and read seek to an absolute byte offset on each call, so callers can
 * mix them in any order. cleanup closes the handle and deletes the file; it runs on construction
 * failure, truncate failure and finalization, and afterwards raf is null, so further reads and
 * writes fail.
 */
package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * A Class which maintains a temporary file.
 */
public class TempFile {
    private File file;
    private RandomAccessFile raf = null;

    protected final static void setLength(RandomAccessFile raf, long sz) throws IOException {
        raf.setLength(sz);
    }

    protected TempFile(File base) throws SQLException {
        file = LocalFile.newTempFile("HXTT", "TMP", base, true);
        try {
            raf = new RandomAccessFile(file, "rw");
        } catch (IOException e) {
            // If opening fails, the file just created is deleted before the error propagates.
            cleanup();
            throw SQLState.SQLException(e.toString(), 393216);
        }
    }

    protected void finalize() {
        cleanup();
    }

    protected void cleanup() {
        if (raf != null) {
            try {
                // Close errors are ignored; the finally block clears raf so a second cleanup call
                // skips this step.
                raf.close();
            } catch (IOException e) {
            } finally {
                raf = null;
            }
        }
        if (file != null) {
            file.delete();
            file = null;
        }
    }

    /**
     * @param offset the position in the file
     * @param b   the buffer to contain the data
     * @param off the start offset of the data
     * @param len the length of the data
     */
    protected void write(long offset, byte[] b, int off, int len) throws SQLException {
        try {
            raf.seek(offset);
            raf.write(b, off, len);
        } catch (IOException e) {
            throw SQLState.SQLException("Failed to write data into temporary file " + raf, e, 393216);
        }
    }


    protected int read(long offset, byte[] b, int off, int len) throws SQLException {
        try {
            raf.seek(offset);
            // Returns the count from RandomAccessFile.read, which can be smaller than len near the
            // end of the file, or -1 when offset is at or past the end.
            return raf.read(b, off, len);
        } catch (IOException e) {
            throw SQLState.SQLException("Failed to read data from temporary file " + raf, 393216);
        }
    }


    protected long length() throws SQLException {
        try {
            return raf.length();
        } catch (IOException e) {
            throw SQLState.SQLException("Failed to return the length of temporary file " + raf, 393216);
        }
    }

    protected void truncate(long sz) throws SQLException {
        try {
            setLength(raf, sz);
        } catch (IOException e) {
            // A failed resize discards the whole file before reporting the error.
            cleanup();
            throw SQLState.SQLException(e.toString(), 393216);
        }
    }

}
