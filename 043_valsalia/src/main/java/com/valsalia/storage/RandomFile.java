package com.valsalia.storage;

import java.sql.SQLException;

/**
 * A file read and written at given offsets, through its Storage.
 */
public class RandomFile {

    protected Storage storage;

    public RandomFile(Storage storage) {
        this.storage = storage;
    }

    /** Fills b from the bytes at offset; returns the count read. */
    public int read(long offset, byte[] b) throws SQLException {
        return storage.readAt(offset, b);
    }
}
