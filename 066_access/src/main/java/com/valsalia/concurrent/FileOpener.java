package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * Opens the files of a database.
 */
public final class FileOpener {
    /** Mode bit: the file is read. */
    public static final int READ = 1;
    /** Mode bit: the file is written, and created when missing. */
    public static final int WRITE = 2;

    private FileOpener() {
    }

    /**
     * Opens source for reading, or also for writing when mode has WRITE. A file opened only for
     * reading must exist. blockSize is the block isValidPage counts in.
     */
    public static RowSink open(RecordSource source, int mode, int openMode, UrlInfo url, int blockSize) throws SQLException {
        boolean write = (mode & WRITE) != 0;
        File f = source.getFile();
        if (!write && !f.isFile()) {
            throw SQLState.SQLException("Failed to find database file " + f, 0x8001);
        }
        if (f.isDirectory()) {
            throw SQLState.SQLException(f + " is a directory, not a database file", 0x8001);
        }
        try {
            return new RowSink(new RandomAccessFile(f, write ? "rw" : "r"), f.getPath(), write, blockSize);
        } catch (IOException e) {
            throw SQLState.SQLException("Failed to open " + f + ": " + e.getMessage(), e, 0x8001);
        }
    }
}
