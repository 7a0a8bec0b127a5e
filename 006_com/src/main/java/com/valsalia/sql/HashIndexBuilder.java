/*
 * Prepares a temporary B-tree index file on first use, sized from the owner's key values, then
 * reopens it with the builder's metadata. Later calls skip creation and only re-read the header
 * and reapply the fields.
 */
package com.valsalia.sql;

import com.dorlafen.global.DefaultKeyHolder;
import com.valsalia.concurrent.AbstractStore;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.StoreFactory;
import com.valsalia.data.RowUtil;
import java.sql.SQLException;

class HashIndexBuilder extends TempIndexStream
{

    protected void prepare(String prefix)
            throws SQLException
    {
        // Creation runs only once per builder. While storage is set, only the steps after this
        // block repeat.
        if(storage == null)
        {
            Object key = getOwner();
            if(key instanceof Object[])
            {
                Object[] objects = (Object[])key;
                metadata.descending = new boolean[objects.length];
                metadata.keyLengths = new int[objects.length];
                metadata.keyLength = 0;
                // Each key element gets its own size, and keyLength is their sum. Sizes 4 and 10
                // give keyLengths [4,10] and keyLength 14. The descending entries stay false.
                for(int i = 0; i < objects.length; i++)
                {
                    metadata.keyLengths[i] = RowUtil.columnSize(objects[i], lock.charSet);
                    metadata.keyLength += metadata.keyLengths[i];
                }

            } else
            {
                // A single non-array key is treated as a one-column key in ascending order.
                metadata.descending = new boolean[1];
                metadata.descending[0] = false;
                metadata.keyLengths = new int[1];
                metadata.keyLengths[0] = RowUtil.columnSize(key, lock.charSet);
                metadata.keyLength = metadata.keyLengths[0];
            }
            AbstractStore random = StoreFactory.createStore("TIDX", lock);
            String oldtag = metadata.expression;
            // The header is written under expression "1". The old expression is put back in finally, whether or
            // not writeHeader succeeds.
            metadata.expression = "1";
            try
            {
                int block = TableFile.getBlockSize(metadata.keyLength);
                int homeCapacity = 1024;
                // With 1024 not divisible by block, e.g. block 100, homeCapacity is rounded up to
                // the next multiple of block, 1100.
                if(homeCapacity % block != 0)
                    homeCapacity = (homeCapacity / block + 1) * block;
                TableFile.writeHeader(0, random, false, metadata, false, homeCapacity, block, prefix);
            }
            finally
            {
                metadata.expression = oldtag;
            }
            storage = new TableFile(random, 0, null, DefaultKeyHolder.defaultKey, 1, prefix);
            // The key is bound to the new file before the shared steps below parse its header.
            storage.setKey(key);
        }
        // Fields from metadata replace what parseHeader read.
        storage.parseHeader(prefix);
        storage.expression = metadata.expression;
        storage.keyOptions = metadata.keyOptions;
        storage.descending = metadata.descending;
        storage.keyLengths = metadata.keyLengths;
        storage.keyLength = metadata.keyLength;
        // The fields are set before open(), and the BTreePage is attached afterwards.
        storage.open();
        ((TableFile)storage).pageStore = new BTreePage((TableFile)storage);
    }

    protected HashIndexBuilder(int opCode, String filename, Object key, ConnectionConfig config)
            throws SQLException
    {
        super(opCode, filename, key, config);
    }
}
