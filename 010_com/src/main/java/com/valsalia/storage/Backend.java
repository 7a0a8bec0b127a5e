/*
 * Abstract random-access byte store with offset-based reads and writes, truncation and length.
 * open picks the implementation from the storage config: a byte array for memory-only sources, or
 * otherwise a buffered random-access file opened with the given mode.
 */
package com.valsalia.storage;

import java.sql.SQLException;

public abstract class Backend {
    public abstract long getLength() throws SQLException;

    public abstract int readAt(long offset, byte[] buffer,
                               int start, int length) throws SQLException;

    public abstract void close();

    public abstract void truncate(long length) throws SQLException;

    public abstract void writeAt(long offset, byte[] buffer,
                                 int start, int length) throws SQLException;

    public static Backend open(StorageConfig source,
                               int mode) {
        // memory-only sources are kept in a byte array
        if (source.isMemoryOnly()) {
            return new ByteArrayStore();
        }

        return new BufferedRandomAccess(source, mode);
    }
}
