/*
 * Owns one temporary file on disk and the RandomAccessFile opened on it in read-write mode,
 * offering positioned reads and writes and the length. IOExceptions are turned into SQLExceptions
 * through SQLState. deleteFile closes the handle and removes the file, and it runs both from
 * finalization and when opening fails.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

public class TempFile {

    private File file;
    private RandomAccessFile raf = null;

    // The dir can be null: java.io.File.createTempFile () can deal with it by
    // ignoring.
    public static final File createTempFile(String PRE, String suffix, File dir)
            throws SQLException {
        try {
            // The suffix gets a leading dot, so the constructor's "DBF" and "TMP" give names
            // starting with DBF and ending in .TMP.
            return File.createTempFile(PRE, new StringBuffer().append(".")
                    .append(suffix).toString(), dir);
        } catch (IOException e) {
            throw SQLState.SQLException(e.toString(),
                    393216);
        }
    }

    protected TempFile(File dir) throws SQLException {
        this.file = TempFile.createTempFile("DBF", "TMP", dir);
        try {
            this.raf = new RandomAccessFile(this.file, "rw");
        } catch (IOException ex) {
            // If opening fails, the just-created file is removed so the failed constructor does
            // not leave it on disk.
            deleteFile();
            throw SQLState.SQLException(ex.toString(),
                    393216);
        }
    }

    protected void finalize() {
        deleteFile();
    }

    /**
     * Both fields are nulled once they are handled, so later calls skip them; a failure to close
     * is ignored and deletion still proceeds.
     */
    protected void deleteFile() {
        if (this.raf != null) {
            try {
                this.raf.close();
            } catch (java.io.IOException e) {
            } finally {
                this.raf = null;
            }
        }
        if (this.file != null) {
            this.file.delete();
            this.file = null;
        }
    }

    protected void writeBytes(long offset, byte[] data, int off, int len)
            throws SQLException {
        try {
            this.raf.seek(offset);
            this.raf.write(data, off, len);
        } catch (java.io.IOException e) {
            throw SQLState.SQLException(new StringBuffer().append(
                    "Failed to write data into temporary file ")
                    .append(this.raf).toString(),
                    393216);
        }
    }

    protected int readBytes(long offset, byte[] data, int off, int len)
            throws SQLException {
        try {
            this.raf.seek(offset);
            // Returns RandomAccessFile.read's count, which can be less than len, or -1 when offset
            // is at or past the end.
            return this.raf.read(data, off, len);
        } catch (java.io.IOException e) {
            throw SQLState.SQLException(new StringBuffer().append(
                    "Failed to read data from temporary file ")
                    .append(this.raf).toString(),
                    393216);
        }
    }

    protected long length() throws SQLException {
        try {
            return this.raf.length();
        } catch (java.io.IOException e) {
            throw SQLState.SQLException(new StringBuffer()
                    .append("Failed to return the length of temporary file ")
                    .append(this.raf).toString(),
                    393216);
        }
    }
}
