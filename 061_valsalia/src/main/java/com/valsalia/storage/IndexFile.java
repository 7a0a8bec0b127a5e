package com.valsalia.storage;

import java.io.File;
import java.sql.SQLException;

/**
 * The row index of a text file (in no file), written from TextFileTable: a temporary file of
 * entries read and written at a position, in memory when the temporary directory is _memory_,
 * else in a file of the temporary directory cached in pages of the given size; closing it deletes
 * the file.
 */
public class IndexFile {
    private final FileWriter file;
    private final File tempFile;

    public IndexFile(DatabaseConfig config, int pageSize) throws SQLException {
        if (config.useMemoryTemp()) {
            tempFile = null;
            file = new MemoryFile("index", new MemoryBuffer(null), 0, config.timeout);
        } else {
            tempFile = RootFileEntry.create("IDX", "tmp", config.getTempDir(), true);
            file = new CachingFile(new FileStorage(tempFile, 0, config.timeout), pageSize);
        }
    }

    /** Reads up to len bytes at the position; -1 past the end. */
    public int read(long position, byte[] b, int off, int len) throws SQLException {
        return file.readAt(position, b, off, len);
    }

    public synchronized void write(long position, byte[] b, int off, int len) throws SQLException {
        file.writeAt(position, b, off, len);
    }

    /** Cuts the index to the length, or lengthens it. */
    public void setLength(long length) throws SQLException {
        file.setLength(length);
    }

    public long length() throws SQLException {
        return file.length();
    }

    public void close() throws SQLException {
        file.dispose();
        if (tempFile != null) {
            tempFile.delete();
        }
    }
}
