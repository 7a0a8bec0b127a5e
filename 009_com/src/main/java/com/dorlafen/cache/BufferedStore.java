package com.dorlafen.cache;

import java.sql.SQLException;

/**
 * The store that DatabaseOpener wraps around a store opened with mode bit 0x1000: reads and
 * writes go through to it, with the buffer size given.
 */
public class BufferedStore extends BlobStream {
    public BufferedStore(RandomAccessStore store, int size) throws SQLException {
        super(store, null);
        if (size > 0)
            store.setBufferSize(size);
    }
}
