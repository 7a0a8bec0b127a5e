/*
 * Wraps a RandomAccessFile opened "rw" on a newly created temporary file, giving positioned read,
 * write, length and truncate that turn IOException into SQLException. cleanup closes the handle
 * and deletes the file, and finalize runs it as a fallback.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * Random access temporary file which is deleted on cleanup.
 */
public class TempFile {

    private File file;

    private RandomAccessFile tempRaf = null;

    /**
     * Shared static helper, also used by MappedFile.truncate.
     */
    protected final static void setLength(RandomAccessFile raf, long newLength) throws IOException {
        raf.setLength(newLength);
    }

    protected TempFile(File tmpDir) throws SQLException {
        file = DiskFile.createTempFileIn("HXTT", "TMP", tmpDir, true);
        try {
            tempRaf = new RandomAccessFile(file, "rw");
        } catch (IOException e) {
            // If opening fails, cleanup deletes the file just created so it is not left behind.
            cleanup();
            throw SQLState.SQLException(e.toString(), 393216);
        }
    }

    protected void finalize() {
        cleanup();
    }

    protected void cleanup() {
        // Close errors are ignored so that deletion is still attempted. Both fields are nulled,
        // which makes a repeated cleanup do nothing.
        if (tempRaf != null) {
            try {
                tempRaf.close();
            } catch (IOException ioe) {
            } finally {
                tempRaf = null;
            }
        }

        if (file != null) {
            file.delete();
            file = null;
        }
    }

    protected void write(long pos, byte[] buf, int off, int len) throws SQLException {
        try {
            tempRaf.seek(pos);
            tempRaf.write(buf, off, len);
        } catch (IOException ioe) {
            throw SQLState.SQLException("Failed to write data into temporary file " + tempRaf, ioe, 393216);
        }
    }

    protected int read(long pos, byte[] buf, int off, int len) throws SQLException {
        try {
            tempRaf.seek(pos);
            // Returns -1 at end of file and may return fewer than len bytes.
            return tempRaf.read(buf, off, len);
        } catch (IOException ioe) {
            throw SQLState.SQLException("Failed to read data from temporary file " + tempRaf, 393216);
        }
    }

    protected long length() throws SQLException {
        try {
            return tempRaf.length();
        } catch (IOException ioe) {
            throw SQLState.SQLException("Failed to return the length of temporary file " + tempRaf, 393216);
        }
    }

    protected void truncate(long pos) throws SQLException {
        try {
            TempFile.setLength(tempRaf, pos);
        } catch (IOException ioe) {
            // A failed truncate discards the whole temporary file before throwing, so the object
            // cannot be used afterwards.
            cleanup();
            throw SQLState.SQLException(ioe.toString(), 393216);
        }
    }
}
