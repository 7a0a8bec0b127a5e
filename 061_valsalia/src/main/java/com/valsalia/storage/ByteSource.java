package com.valsalia.storage;

import java.sql.SQLException;

/**
 * The size of the data a StorageInputStream reads, and its bytes one at a time from the storage.
 * Written from StorageInputStream's calls.
 */
interface ByteSource {

    long size();

    /**
     * The byte at position, 0 to 255, or -1 when there is none.
     */
    int readByte(long position, FileWriter storage) throws SQLException;
}
