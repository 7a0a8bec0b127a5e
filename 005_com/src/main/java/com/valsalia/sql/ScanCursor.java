package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.value.ExpressionOps;

import java.sql.SQLException;

/**
 * The temporary indexes of one query or table. Each index keys the rows on an expression; when a
 * buffered row is inserted, deleted or changed, the row is loaded into the table and every index
 * takes its new key, drops its old one, or both.
 */
public class ScanCursor {

    /** The query the indexes belong to; null for the indexes of a table or query list. */
    protected final AbstractTableQuery handler;

    /** The open temporary indexes, AbstractIndexCursor each. */
    protected final ObjectList cursors = new ObjectList();

    public ScanCursor(AbstractTableQuery handler) {
        this.handler = handler;
    }

    /** A temporary index kept in a sorted list of keys; opened when first queried. */
    protected static AbstractIndexCursor createElement(ScanCursor engine, int flags, String name, Object key,
            StorageConfig options) throws SQLException {
        return new IndexStore(IndexStore.KIND_LIST, engine, flags, name, key);
    }

    /** Opens an in-memory index: from here on the rows written through this engine join it. */
    protected void prepareElement(IndexStore index, StorageConfig options, String charset) throws SQLException {
        index.isUnique = true;
    }

    /** Opens an index kept in an index file of the table. */
    protected void prepareIndex(IndexedCursor index, StorageConfig options, String charset) throws SQLException {
        index.isUnique = true;
    }

    /** A temporary index whose entries go to an index file of the table. */
    protected static IndexedCursor newElement(ScanCursor engine, int flags, String name, Object key,
            StorageConfig options) throws SQLException {
        return new IndexedCursor(false, engine, flags, name, key, options);
    }

    /**
     * Adds a temporary index on the expression to the owner's index list, unless one of that name
     * is listed already, and gives its position there.
     */
    protected static int createTempIndex(RowSource owner, int type, String expression, Object values, int code)
            throws SQLException {
        NamedObjectList indexes = owner.getTail();
        if (indexes == null) {
            indexes = new NamedObjectList();
            owner.setTail(indexes);
        }
        int position = indexes.indexOfKey(expression);
        if (position >= 0) {
            return position;
        }
        ScanCursor engine = owner.getHead();
        if (engine == null) {
            engine = new ScanCursor(null);
            owner.setHead(engine);
        }
        IndexStore index = new IndexStore(type == 2 ? IndexStore.KIND_HASH : IndexStore.KIND_LIST, engine, code,
            expression, values);
        engine.cursors.add(index);
        indexes.put(expression, index);
        return indexes.indexOfKey(expression);
    }

    /** Loads a buffered row into the query's table, so that index expressions read its values. */
    protected void loadValue(long rowId, Object row) throws SQLException {
        AbstractTable table = handler.getHandle();
        synchronized (table.getSyncLock()) {
            table.loadRecord(rowId, row);
        }
    }

    /** The key of the loaded row in one index, or null when the index's filter leaves it out. */
    private Object keyOf(AbstractIndexCursor index, long rowId, Object row, String charset) throws SQLException {
        loadValue(rowId, row);
        StorageConfig options = handler.getOptions();
        if (index.getTempValue() != null
                && !ExpressionOps.asBoolean(index.getTempValue(), options.prefetchCount, charset)) {
            return null;
        }
        return ExpressionOps.convertValue(index.getTempKey(), options.prefetchCount, charset);
    }

    /** A row added to the table: every index takes its key. */
    protected void writeRow(long rowId, Object row, String charset) throws SQLException {
        for (int i = 0; i < cursors.size(); i++) {
            AbstractIndexCursor index = (AbstractIndexCursor) cursors.get(i);
            Object key = keyOf(index, rowId, row, charset);
            if (key != null) {
                index.insertValue(key, rowId, charset);
            }
        }
    }

    /** A row removed from the table: every index drops its key. */
    protected void updateRow(long rowId, Object row, String charset) throws SQLException {
        for (int i = 0; i < cursors.size(); i++) {
            AbstractIndexCursor index = (AbstractIndexCursor) cursors.get(i);
            Object key = keyOf(index, rowId, row, charset);
            if (key != null) {
                index.updateValue(key, rowId, charset);
            }
        }
    }

    /** A row changed in place: its old key goes, its new key comes. */
    protected void applyBoth(long rowId, Object oldRow, Object newRow, String charset) throws SQLException {
        updateRow(rowId, oldRow, charset);
        writeRow(rowId, newRow, charset);
    }

    /**
     * The row a located position stands for. Rows are not renumbered by the temporary indexes, so
     * a position stays the row it was located as.
     */
    protected long applyBoth(long position, Object token, StorageConfig options, String charset) throws SQLException {
        return position;
    }

    /** Empties every index, as when the buffered rows are dropped. */
    protected void resetElements() {
        for (int i = 0; i < cursors.size(); i++) {
            ((AbstractIndexCursor) cursors.get(i)).flushState();
        }
    }

    /** Closes every index and forgets them. */
    protected void release() {
        resetElements();
        cursors.clear();
    }
}
