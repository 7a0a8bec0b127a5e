package com.valsalia.concurrent;

import com.dorlafen.global.SqlException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * Opens the connection's files: paths to DbFiles, and DbFiles for reading and writing.
 */
public final class FileAccess {
    private FileAccess() {
    }

    /** The database file or folder that path names. */
    public static DbFile resolve(String path, ConnectionConfig config) {
        return new DbFile(new File(path));
    }

    /**
     * Makes file an empty file, ready to be written anew from position 0.
     */
    public static void prepare(DbFile file, Object lock, int pageSize, ConnectionConfig config) throws SQLException {
        RandomAccessStore store = open(file, 0, pageSize, config);
        try {
            store.setLength(0);
        } finally {
            store.close();
        }
    }

    /**
     * Opens file: mode 6 (a text file read through) for reading only, the others for reading and
     * writing, creating the file where it doesn't exist.
     */
    public static RandomAccessStore open(DbFile file, int mode, int pageSize, ConnectionConfig config) throws SQLException {
        try {
            return new RandomAccessStore(new RandomAccessFile(new File(file.toString()), mode == 6 ? "r" : "rw"));
        } catch (IOException e) {
            throw SqlException.wrap("Failed to open " + file + ": " + e.getMessage(), e, 0x60000);
        }
    }
}
