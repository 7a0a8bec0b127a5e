package com.valsalia.concurrent;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

import com.valsalia.global.ErrorFactory;

/**
 * Opens the files of a database for reading and writing at byte positions.
 */
public final class PageCacheFactory {

    private PageCacheFactory() {
    }

    /**
     * Opens file, for writing as well where the file may be written. The mode and page size are
     * what the caller asks of the cache; the file is read and written directly.
     */
    public static PageCache open(FileHandle file, int mode, int pageSize, ConnectionConfig config) throws SQLException {
        try {
            return new PageCache(new RandomAccessFile(file.getFile(), file.getFile().canWrite() ? "rw" : "r"), file.toString());
        } catch (IOException e) {
            SQLException x = ErrorFactory.create("Failed to open " + file + ": " + e.getMessage(), 0x60000);
            x.initCause(e);
            throw x;
        }
    }

    /** As open, with the buffer size the caller asks of the cache; the file is read directly. */
    public static PageCache openBuffered(FileHandle file, int mode, int pageSize, ConnectionConfig config, int bufferSize) throws SQLException {
        return open(file, mode, pageSize, config);
    }
}
