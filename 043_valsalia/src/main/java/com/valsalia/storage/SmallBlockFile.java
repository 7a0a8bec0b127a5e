package com.valsalia.storage;

import java.io.File;

/**
 * A database file kept in half-size (2048-byte) blocks; the lock manager and the block index only
 * test for this type.
 */
public class SmallBlockFile extends StorageFile {

    public SmallBlockFile(File file) {
        super(file);
    }
}
