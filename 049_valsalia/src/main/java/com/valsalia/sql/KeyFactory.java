package com.valsalia.sql;

import com.valsalia.collection.ByteArrayList;
import com.valsalia.concurrent.FileOptions;
import com.valsalia.expression.Evaluator;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.ColumnMeta;

import java.sql.SQLException;

/**
 * The read-committed row set of an AbstractTable4 table (BaseConnection.createRowHandler) and the
 * base of its repeatable-read one (FilteredKeyFactory), written from them, UpdatableTable and
 * StatementCache as RowStore is for TableBase: a row this transaction changes stays pending here
 * under its new key with its new values (applyUpdate), and its cursors see the pending rows over
 * the table's until the transaction ends (unregister, unregisterAll).
 */
public class KeyFactory extends DbTable {
    // Pending rows (new key, new values), in the order they were first changed.
    private ObjectList pendingKeys = new ObjectList();
    // Keys the table's rows had before this transaction moved or changed them.
    private ByteArrayList removedKeys = new ByteArrayList(4);
    private RowKey probe = new RowKey(null, null, null);

    public KeyFactory(RecordList source, String name, ColumnMeta meta, int concurrency, FileOptions options) {
        super(source, name, meta, concurrency, options);
    }

    /** The entry of keys whose key bytes equal bytes, found through the shared probe (locked). */
    public static RowKey findKey(ObjectList keys, RowKey probe, byte[] bytes) {
        synchronized (probe) {
            probe.keyBytes = bytes;
            int i = keys.indexOf(probe);
            return i < 0 ? null : (RowKey) keys.get(i);
        }
    }

    /** Loads a row into the buffer as its one row, so a condition is judged on it alone. */
    protected void fillRow(RowKey entry, RowBuffer4 buffer) {
        buffer.position = 0;
        buffer.count = 1;
        buffer.keys[0] = entry.keyBytes;
        buffer.setValues(0, entry.keyValues);
    }

    /** The row at oldKey now stands under the cell's key with the cell's new values. */
    public void applyUpdate(byte[] oldKey, ArrayCell cell) {
        synchronized (pendingKeys) {
            RowKey old = findKey(pendingKeys, probe, oldKey);
            if (old != null)
                pendingKeys.remove(old);
            else if (removedKeys.indexOf(oldKey) < 0)
                removedKeys.add(oldKey);
            pendingKeys.add(new RowKey(cell.rowKey, cell.values, null));
        }
    }

    protected int countRows(boolean refresh) throws SQLException {
        return super.countRows(refresh) + pendingKeys.size() - removedKeys.size();
    }

    protected boolean isFilterReady() {
        return pendingKeys.size() == 0 && removedKeys.size() == 0;
    }

    protected Column openCursor(DataGrid block, QueryClause clause, int order, boolean cache) throws SQLException {
        return applyFilter(super.openCursor(block, clause, order, cache), (RowBuffer4) block, clause, resultContext);
    }

    /** Table rows this transaction changed leave the list; its pending rows that match join it. */
    protected Column applyFilter(Column c, RowBuffer4 b, QueryClause l, String path) throws SQLException {
        if (isFilterReady())
            return c;
        ByteArrayList list = new ByteArrayList(c.getRowCount());
        for (c.reset(); c.advance();) {
            byte[] bytes = c.readBytes();
            if (removedKeys.indexOf(bytes) < 0 && findKey(pendingKeys, probe, bytes) == null)
                list.add(bytes);
        }
        for (int i = 0; i < pendingKeys.size(); i++) {
            RowKey entry = (RowKey) pendingKeys.get(i);
            fillRow(entry, b);
            if (Evaluator.toBoolean(l, 0, path))
                list.add(entry.keyBytes);
        }
        return new ByteArrayColumn(c.name, list, c.sqlType);
    }

    protected boolean seekKey(byte[] key, RowBuffer4 rb, int cursor) throws SQLException {
        boolean found = super.seekKey(key, rb, cursor);
        filterRows(rb);
        return found;
    }

    /** Buffered rows with a pending change take its values. */
    protected void filterRows(RowBuffer4 stripe) throws SQLException {
        for (int i = 0; i < stripe.count && !isFilterReady(); i++) {
            RowKey entry = findKey(pendingKeys, probe, stripe.keys[i]);
            if (entry != null)
                stripe.setValues(i, entry.keyValues);
        }
    }

    /** A row's values: the pending ones where it has a change, else the given ones. */
    public Object[] filterRow(byte[] bytes, Object[] original) throws SQLException {
        RowKey entry = findKey(pendingKeys, probe, bytes);
        return entry == null ? original : ArrayUtil.copyOf(entry.keyValues);
    }

    /** The transaction ended: its changes are in the table, the pending rows go. */
    public void unregister() {
        synchronized (pendingKeys) {
            pendingKeys.clear();
            removedKeys = new ByteArrayList(4);
        }
    }

    public void unregisterAll() {
        unregister();
    }
}
