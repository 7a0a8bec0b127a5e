package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A database file opened for shared reading.
 */
public interface SharedFile {
    /**
     * Reads into buffer from position; answers the bytes read, fewer only at the end of the file.
     */
    int read(long position, byte[] buffer) throws SQLException;

    /** Reads length bytes from position into buffer at offset. */
    void readBytes(long position, byte[] buffer, int offset, int length) throws SQLException;

    /** Writes data at position. */
    void write(long position, byte[] data) throws SQLException;

    /** Writes length bytes of data from offset at position. */
    void writeRange(long position, byte[] data, int offset, int length) throws SQLException;

    /** Writes one byte at position, growing the file to reach it. */
    void writeByte(long position, int value) throws SQLException;

    /** The file's length in bytes. */
    /** Writes first at position and second right after it, as DataFile writes a new index's header and root block. */
    default void writeBlocks(long position, byte[] first, byte[] second) throws SQLException {
        write(position, first);
        write(position + first.length, second);
    }

    /** Cuts or extends the file to length bytes, as DataFile empties an index file before it rewrites it. */
    void setLength(long length) throws SQLException;

    long length() throws SQLException;

    void close() throws SQLException;

    /**
     * Locks length bytes from position for owner, shared or exclusive; mode is how the lock
     * waits. Answers the lock to release.
     */
    LockHandle lockRange(Object owner, long position, long length, boolean exclusive, int mode) throws SQLException;

    /**
     * Writes row as four bytes, least significant first, at position bookmark: a reference
     * patched in once its target is known, when rows are copied from one database file into
     * another.
     */
    void assign(long bookmark, int row) throws SQLException;
}
