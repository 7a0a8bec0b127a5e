package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A file that other processes change too: its pages are read from the file each time instead
 * of from a cache, so the indexes re-read their headers before each use.
 */
public class DirectAccessFile extends ConcurrentFile {
    public DirectAccessFile(VirtualFile file, boolean readOnly) throws SQLException {
        super(file, readOnly);
    }
}
