package com.valsalia.sql;

import com.valsalia.concurrent.FileConfig;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.RecordList;
import com.valsalia.sql.common.QualifiedName;

import java.sql.SQLException;

/**
 * A cursor whose row changes wait for the commit: it keeps them as events, gives rows it inserts
 * row ids after the table's last row, and shows its own pending changes when it reads a row.
 */
public class TransactionalResultSet extends CursorResultSet {
    private final RecordList events = new RecordList(10);
    private int inserted;

    protected TransactionalResultSet(ConnectionState connection, String sql, QualifiedName object, int readMode, FileConfig settings) {
        super(connection, sql, object, readMode, settings);
    }

    public synchronized void addEvent(RowEvent event) {
        events.add(event);
    }

    /** The row id of the next row this cursor inserts. */
    public synchronized byte[] nextRowid() throws SQLException {
        AbstractTable2 table = getCursor();
        return table.createRowIdBytes(table.seekRecord(false, 0) + ++inserted);
    }

    /** Drops the pending changes of the record's row. */
    public synchronized void undo(PendingRowChange record) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (ArrayUtil.bytesEqual(((RowEvent) events.get(i)).key, record.rowid)) {
                events.remove(i);
            }
        }
    }

    /** The row as this cursor sees it: its newest pending change, null once deleted. */
    public synchronized Object[] mergeRow(byte[] rowid, Object[] values) {
        for (int i = events.size() - 1; i >= 0; i--) {
            RowEvent event = (RowEvent) events.get(i);
            if (ArrayUtil.bytesEqual(event.key, rowid)) {
                return event.newValues;
            }
        }
        return values;
    }
}
