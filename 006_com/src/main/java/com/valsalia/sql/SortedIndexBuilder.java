/*
 * Prepares a temporary block index file on first use, sized from the owner's key values, then
 * reopens it with the builder's metadata. Later calls only re-read the header and reapply the
 * fields.
 */
package com.valsalia.sql;

import com.dorlafen.global.DefaultKeyHolder;
import com.valsalia.concurrent.AbstractStore;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.StoreFactory;
import com.valsalia.data.RowUtil;
import java.sql.SQLException;

class SortedIndexBuilder extends TempIndexStream {
    protected void prepare(String prefix) throws SQLException {
        if (storage == null) {
            Object key = getOwner();
            // An array key gives one size per element, with keyLength their sum. Sizes 8 and 2
            // give 10. A single key becomes one ascending column.
            if (key instanceof Object[]) {
                Object[] objects = (Object[]) key;
                metadata.descending = new boolean[objects.length];
                metadata.keyLengths = new int[objects.length];
                metadata.keyLength = 0;
                for (int i = 0; i < objects.length; ++i) {
                    metadata.keyLengths[i] = RowUtil.columnSize(objects[i], lock.charSet);
                    metadata.keyLength += metadata.keyLengths[i];
                }
            } else {
                metadata.descending = new boolean[1];
                metadata.descending[0] = false;
                metadata.keyLengths = new int[1];
                metadata.keyLengths[0] = RowUtil.columnSize(key, lock.charSet);
                metadata.keyLength = metadata.keyLengths[0];
            }
            AbstractStore random = StoreFactory.createStore("TIDX", lock);
            String oldtag = metadata.expression;
            // expression is "1" only while the block is written. The finally clause puts the old
            // value back even if writing fails.
            metadata.expression = "1";
            try {
                int block = TableBlock.blockSizeFor(metadata.keyLength);
                int homeCapacity = 1024;
                if (homeCapacity % block != 0) {
                    homeCapacity = homeCapacity / block + block;
                }
                TableBlock.writeIndexBlock(0, random, false, metadata, false, homeCapacity, block, prefix);
            } finally {
                metadata.expression = oldtag;
            }
            storage = new TableBlock(random, 0, null, DefaultKeyHolder.defaultKey, 1, prefix);
            storage.setKey(key);
        }
        // Fields from metadata replace those parsed from the header, before open() is called.
        storage.parseHeader(prefix);
        storage.expression = metadata.expression;
        storage.keyOptions = metadata.keyOptions;
        storage.descending = metadata.descending;
        storage.keyLengths = metadata.keyLengths;
        storage.keyLength = metadata.keyLength;
        storage.open();
        ((TableBlock) storage).reader = new IndexNode((TableBlock) storage);
    }

    protected SortedIndexBuilder(int opCode, String filename, Object key, ConnectionConfig config) throws SQLException {
        super(opCode, filename, key, config);
    }
}
