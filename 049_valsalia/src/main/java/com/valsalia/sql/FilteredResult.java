package com.valsalia.sql;

import com.valsalia.collection.ByteArrayList;
import com.valsalia.concurrent.FileOptions;
import com.valsalia.expression.Evaluator;
import com.valsalia.sql.common.ColumnMeta;

import java.sql.SQLException;

/**
 * The repeatable-read and serializable row set of a TableBase table (BaseConnection's
 * createIndexHandler), written from it and its siblings FilteredCursor and FilteredKeyFactory: a
 * RowStore that, once the table has moved it onto a snapshot (addCheckEvent), counts the rows the
 * table had then, leaves out rows deleted since and reads changed rows as they stood before;
 * with no snapshot, or an empty one, every step is the RowStore's.
 */
public class FilteredResult extends RowStore {
    private FileCheckEvent filter;

    FilteredResult(RecordList manager, String tableName, ColumnMeta settings, int isolation,
                   FileOptions fileOptions) {
        super(manager, tableName, settings, isolation, fileOptions);
    }

    /** The entry must be a TableBase, or the cast throws. */
    public void register(AbstractTable2 entry) {
        super.register(entry);
        ((TableBase) entry).addListener(this);
    }

    protected void addCheckEvent(FileCheckEvent event) {
        filter = event;
    }

    private boolean filtering() {
        return filter != null && !filter.isEmpty();
    }

    public int countRows(boolean update) throws SQLException {
        if (filter == null)
            return super.countRows(update);
        return filter.getMaxSize();
    }

    protected boolean hasNoChanges() {
        return super.hasNoChanges() && !filtering();
    }

    protected Column applyChanges(Column column, KeyValueIndex buffer, QueryClause expr, String collation)
            throws SQLException {
        if (filtering()) {
            // Changed and deleted rows leave the list; a changed row comes back when its former
            // value still matches.
            ByteArrayList keys = new ByteArrayList(column.getRowCount());
            for (column.reset(); column.advance();) {
                byte[] key = column.readBytes();
                if (!filter.isDeleted(key) && filter.findRow(key) == null)
                    keys.add(key);
            }
            buffer.position = 0;
            buffer.count = 1;
            for (int i = 0; i < filter.rows.size(); i++) {
                BackupEvent row = (BackupEvent) filter.rows.get(i);
                buffer.keys[0] = row.key;
                buffer.storeValue(0, row.value);
                if (!filter.isDeleted(row.key) && Evaluator.toBoolean(expr, 0, collation))
                    keys.add(row.key);
            }
            column = new ByteArrayColumn(column.name, keys, column.sqlType);
        }
        return super.applyChanges(column, buffer, expr, collation);
    }

    protected void fillOverlay(KeyValueIndex buffer) throws SQLException {
        if (filtering())
            for (int i = 0; i < buffer.count; i++) {
                BackupEvent row = filter.findRow(buffer.keys[i]);
                if (row != null)
                    buffer.storeValue(i, row.value);
            }
        super.fillOverlay(buffer);
    }

    /** Leaves the snapshot and listens to the table again; an SQLException there is ignored. */
    private void leaveSnapshot() {
        if (filter != null) {
            filter.removeItem(this);
            filter = null;
            try {
                ((TableBase) getTable()).addListener(this);
            } catch (SQLException se) {
            }
        }
    }

    public void clearPending() {
        super.clearPending();
        leaveSnapshot();
    }

    public void resetPending() {
        super.resetPending();
        leaveSnapshot();
    }
}
