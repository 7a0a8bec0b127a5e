/*
 * Builds a temporary on-disk index for one column expression the first time bind is called, then
 * has the handler scan rows into it. setValue and setValueAt pass keys to the index only after it
 * is initialized, and fill reads matches back out through the index's children. clearState closes
 * the file, so the next bind rebuilds the index.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.CacheConfig;
import com.valsalia.concurrent.DiskFile;
import com.valsalia.concurrent.StorageFactory;
import com.valsalia.cache.BinaryExpr;
import com.valsalia.global.IntSink;

import java.sql.SQLException;

class TempIndexLoader extends HashedValue {

    private boolean initialized = false;

    private IndexFile tempTable;
    private CacheConfig executor;

    protected Object computeKey() {
        return tempTable.expression;
    }

    public byte[][] encode(Object data, String encoding) throws SQLException {
        return tempTable.computeKey(data, encoding);
    }

    protected synchronized void clearState() {
        // Clearing initialized here makes the next bind create a fresh IndexFile and temp file; a
        // failed close is ignored, so the node is still set to null.
        if (initialized) {
            initialized = false;
            if (tempTable.nodes[0] != null) {
                try {
                    tempTable.nodes[0].close();
                } catch (SQLException e) {
                }
                tempTable.nodes[0] = null;
            }
        }
    }

    protected void bind(RowEventDispatcher handler, int depth) throws SQLException {
        if (initialized == false) {
            // Rebuilds the IndexFile from the saved name, expression and field length, because
            // clearState leaves the old file's node empty.
            tempTable = new IndexFile(tempTable.indexName, tempTable.expression, tempTable.fieldLength);
            tempTable.nodes[0] = StorageFactory.open
                    (new DiskFile(DiskFile.createTempFileIn
                            ("TIDX", "TMP", executor.getTempDir(), true)),
                            3, 4096, executor);
            boolean ready = false;
            try {
                RecordStore.writeHeader(tempTable.pageOffset,
                        tempTable.nodes[0], false, tempTable, false, tempTable.blockSize, null);
                tempTable.entries = new IndexPage(tempTable);
                ready = true;
            } finally {
                // If writing the header or creating the IndexPage throws, the temp file is closed
                // and its node cleared, and the exception propagates with initialized still false.
                if (!ready) {
                    try {
                        tempTable.nodes[0].close();
                    } catch (SQLException e) {
                    }
                    tempTable.nodes[0] = null;
                }
            }
            // Setting initialized before the scan means any setValue or setValueAt calls made
            // during handler.scan are passed to the index instead of being skipped.
            initialized = true;
            //fill data
            handler.scan(this, depth);
        }
    }

    protected synchronized void setValue(Object data, int pos, String encoding) throws SQLException {
        if (initialized == true) {
            tempTable.checkKeys(data, pos, encoding);
        }
    }

    protected synchronized void setValueAt(Object data, int pos, String encoding) throws SQLException {
        if (initialized == true) {
            tempTable.checkKey(data, pos, encoding);
        }
    }

    protected TempIndexLoader(BaseTable table, String column,
                              Object key, int keyLength, CacheConfig executor) throws SQLException {
        //create current object
        tempTable = new IndexFile(column, key, keyLength);
        this.executor = executor;
    }

    protected synchronized void fill(IntSink position, BinaryExpr operator, byte[][] leftValues) throws SQLException {
        tempTable.getChildren().scan(position, operator, leftValues);
    }
}
