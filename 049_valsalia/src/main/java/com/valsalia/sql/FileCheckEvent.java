package com.valsalia.sql;

import com.valsalia.global.ObjectList;

import java.sql.SQLException;

/**
 * The snapshot a TableBase table keeps for its repeatable-read row sets (FilteredResult), written
 * from TableBase (trimCache, notifyUpdate, notifyDelete) as StatementCache is for AbstractTable4:
 * the table's record count when it was made, the rows as they stood before a later change (the
 * first image of each row only) and the keys of rows deleted since. Once its last row set leaves,
 * it stops listening to the table.
 */
public class FileCheckEvent {
    protected int maxSize;
    private TableBase pool;
    private ObjectList items = new ObjectList();
    protected ObjectList rows = new ObjectList();
    private ObjectList deletedKeys = new ObjectList();

    public FileCheckEvent(TableBase table) throws SQLException {
        pool = table;
        maxSize = table.readRecords(true, 3000);
    }

    protected int getMaxSize() {
        return maxSize;
    }

    protected void addItem(FilteredResult item) {
        items.add(item);
    }

    protected void removeItem(FilteredResult item) {
        synchronized (items) {
            items.remove(item);
            if (items.size() == 0)
                pool.removeRowListener(this);
        }
    }

    protected boolean isEmpty() {
        synchronized (rows) {
            return rows.size() == 0 && deletedKeys.size() == 0;
        }
    }

    protected void rowUpdated(BackupEvent row) {
        synchronized (rows) {
            if (!isDeleted(row.key) && rows.indexOf(row) < 0)
                rows.add(row);
        }
    }

    protected void rowDeleted(byte[] key) {
        synchronized (rows) {
            if (!isDeleted(key))
                deletedKeys.add(key);
        }
    }

    protected boolean isDeleted(byte[] key) {
        synchronized (rows) {
            for (int i = 0; i < deletedKeys.size(); i++)
                if (java.util.Arrays.equals((byte[]) deletedKeys.get(i), key))
                    return true;
            return false;
        }
    }

    /** The row's image before its first change since the snapshot, or null. */
    protected BackupEvent findRow(byte[] key) {
        synchronized (rows) {
            int i = rows.indexOf(new BackupEvent(key, null, null));
            return i < 0 ? null : (BackupEvent) rows.get(i);
        }
    }
}
