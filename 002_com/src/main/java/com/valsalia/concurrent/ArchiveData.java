package com.valsalia.concurrent;

import java.sql.SQLException;

/** The content of a file held as bytes: an archive entry, a memory file or a remote file's copy. */
public abstract class ArchiveData {
    public abstract long getLength() throws SQLException;

    public abstract void setLength(long length) throws SQLException;

    public abstract void writeAt(long position, byte[] data, int off, int length) throws SQLException;

    /** Reads up to length bytes at position; returns the count read, or -1 at the end. */
    public abstract int readAt(long position, byte[] data, int off, int length) throws SQLException;

    public abstract void release();

    /** A new empty content kept in memory; size is the expected largest size. */
    public static ArchiveData create(OpenOptions options, int size) {
        return new MemoryFile();
    }
}
