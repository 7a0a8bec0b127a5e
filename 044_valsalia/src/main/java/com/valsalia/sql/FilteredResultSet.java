package com.valsalia.sql;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.sql.common.QualifiedName;

import java.sql.SQLException;

/**
 * The cursor of a repeatable-read or serializable transaction on a record table. It listens to
 * its table: once another cursor changes records, the table hands it a RecordBuffer holding the
 * images those records had before, so this cursor keeps reading the rows as they were and counts
 * the records the table had then. Its own changes still come first.
 */
public class FilteredResultSet extends RecordStore {
    private RecordBuffer filter;

    FilteredResultSet(TransactionManager manager, String name, QualifiedName qualifiedName, int mode,
            ConnectionConfig config) {
        super(manager, name, qualifiedName, mode, config);
    }

    public void setHandle(Table table) {
        super.setHandle(table);
        ((BaseTable) table).addListener(this);
    }

    protected void setFilter(RecordBuffer buffer) {
        filter = buffer;
    }

    protected int getBaseRowCount() {
        return filter == null ? super.getBaseRowCount() : filter.getCapacity();
    }

    protected int getBaseCount(boolean flag) throws SQLException {
        return filter == null ? super.getBaseCount(flag) : filter.getCapacity();
    }

    protected boolean isEmpty() {
        return super.isEmpty() && (filter == null || filter.isEmpty());
    }

    public void readRecord(int i, byte[] bytes) throws SQLException {
        if (filter != null && i > 0) {
            IntObjectMap change = filter.getItem(i);
            if (change != null) {
                System.arraycopy(change.before, 0, bytes, 0, bytes.length);
            }
        }
        super.readRecord(i, bytes);
    }

    public void onOpen() {
        super.onOpen();
        listenAgain();
    }

    public void onFinish() {
        super.onFinish();
        listenAgain();
    }

    /** A new transaction sees the table as it is now: the old images are dropped. */
    private void listenAgain() {
        if (filter != null) {
            filter.removeListener(this);
            filter = null;
            try {
                ((BaseTable) getTable()).addListener(this);
            } catch (SQLException ignored) {
            }
        }
    }
}
