/*
 * Temporary index kept in a temporary "TIDX" file. The constructor writes an index header page of
 * size 1024 and opens an IndexFile on it; init then reads that header and builds the tree.
 * activate fills the index at most once through the manager, storeAt and storeRow write only while
 * active, and clearCursor disposes the file and marks the index inactive. scan reads the tree
 * whether or not the index is active.
 */
package com.valsalia.sql;

import java.sql.SQLException;

class TempIndexCursor extends Updatable {
    private IndexDefinition indexInfo;
    private boolean active = false;
    protected IndexFile cursor;

    protected Object getKey() {
        return cursor.keyValue;
    }

    public Object[] lookup(Object key, String tag) throws SQLException {
        return cursor.computeKey(key, tag);
    }

    protected TempIndexCursor(String name, Object keyValue, int keyLength, com.valsalia.storage.DatabaseConfig config, String tag) throws SQLException {
        indexInfo = new IndexDefinition();
        // Every temporary index is named TEMP_INDEX and uses index type 1, with the caller's
        // expression, key length and key value.
        indexInfo.setName((Object) "TEMP_INDEX");
        indexInfo.keyLength = keyLength;
        indexInfo.indexType = 1;
        indexInfo.expression = name;
        indexInfo.keyValue = keyValue;
        com.valsalia.storage.FileWriter[] fileWriters = new com.valsalia.storage.FileWriter[] { com.valsalia.storage.StorageFactory.openTempFile("TIDX", config) };
        // The header page must be written before the IndexFile opens the file, and both use the
        // same 1024 value.
        IndexedTable.writeIndexPage(0, fileWriters[0], false, indexInfo, false, 1024, tag);
        cursor = new IndexFile(fileWriters, 0, 0, null, com.valsalia.global.Defaults.INDEX_OPTION, 1024, tag);
        // init runs after cursor is assigned, since it reads through cursor.
        init(tag);
    }

    protected synchronized void clearCursor() {
        if (active) {
            active = false;
            // Errors from dispose are ignored. The slot is nulled and active cleared, so a second
            // call does nothing.
            if (cursor.files[0] != null) {
                try {
                    cursor.files[0].dispose();
                } catch (SQLException e) {
                }
                cursor.files[0] = null;
            }
        }
    }

    protected void activate(TempIndexManager manager, com.valsalia.storage.DatabaseConfig config, String suffix, boolean pred) throws SQLException {
        if (!active) {
            synchronized (this) {
                // Checked again under the lock so populate runs only once even with concurrent
                // callers. active is set before populate, so storeAt and storeRow calls made
                // during populate are written; if populate throws, active stays true.
                if (!active) {
                    active = true;
                    manager.populate(this, config, suffix, pred);
                }
            }
        }
    }

    protected void init(String filter) throws SQLException {
        cursor.readHeader(filter);
        // The key value is set from the definition after readHeader, and padding is updated before
        // the tree is built.
        cursor.keyValue = indexInfo.keyValue;
        cursor.updatePadding();
        cursor.tree = new IndexNode(cursor);
    }

    protected synchronized void storeAt(Object key, int span, String tag) throws SQLException {
        if (active) {
            cursor.matchesKey(key, span, tag);
        }
    }

    protected synchronized void storeRow(Object value, int span, String tag) throws SQLException {
        if (active) {
            cursor.containsKey(value, span, tag);
        }
    }

    protected synchronized void scan(java.util.function.IntConsumer consumer, com.valsalia.expr.Comparison condition, Object[] keyParts) throws SQLException {
        // keyParts must really be a byte[][] array, or the cast throws ClassCastException.
        cursor.getTree().scanMatching(consumer, condition, (byte[][]) keyParts);
    }
}
