/*
 * Defines a positional byte store with read, write, seek, size and close. open picks a
 * ByteBufferStream when the options say in-memory and a TempFileBuffer otherwise. getFile returns
 * null unless a subclass overrides it.
 */
package com.valsalia.concurrent;

import java.io.File;
import java.sql.SQLException;

public abstract class FileAccessor {
public abstract long size() throws SQLException;
public abstract int read(long pos, byte[] data, int offset, int size) throws SQLException;
public abstract void close();
public abstract void seek(long value) throws SQLException;
public abstract void write(long newPos, byte block[], int offset, int length) throws SQLException;
public static FileAccessor open(final StorageConfig options, final int fileType) {
    if (options.isInMemory()) {
        return new ByteBufferStream();
    } else {
        return new TempFileBuffer(options, fileType);
    }
}
public File getFile() {
    return null;
}
}
