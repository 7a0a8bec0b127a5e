package com.dorlafen.cache;

import java.sql.SQLException;

/**
 * The store that DatabaseOpener wraps around a cached store: reads and writes go through to it,
 * with the block size given as its buffer size.
 */
public class BlockStore extends BlobStream {
    public BlockStore(RandomAccessStore store, int blockSize) throws SQLException {
        super(store, null);
        store.setBufferSize(blockSize);
    }
}
