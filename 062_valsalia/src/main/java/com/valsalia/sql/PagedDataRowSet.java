package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.sql.common.ObjectName;

import java.sql.SQLException;

/**
 * The row set BaseConnection.createResultSetCursor gives under isolation 2 (READ COMMITTED), over
 * a table of fixed-length records: the steps OverlayRowSet (isolation 4 and 8) lays its RowOverlay
 * over. Here each step gives the table's rows as they are.
 */
public class PagedDataRowSet extends TableResultSet {

    public PagedDataRowSet(TableHandle h, String name, ObjectName table, int fetchSize, ConnectionInfo info) {
        super(h, name, table, fetchSize, info);
    }

    /** The table this row set reads. */
    public AbstractTable getTable() throws SQLException {
        return (AbstractTable) getCursor();
    }

    /** Whether the rows read now are the table's own, nothing laid over them. */
    protected boolean isOverlayComplete() {
        return true;
    }

    /** The record numbers of the rows that meet c, as the table selected them. */
    protected ColumnValue mergeRows(ColumnValue map, RecordBuffer buffer, ColumnDef c, int dataType,
            String charset) throws SQLException {
        return map;
    }

    /** The page holds records startPage, startPage + 1, ... as the table read them. */
    protected void fillOverlay(int startPage, RecordBuffer page) throws SQLException {
    }

    /** The length of record dataRow's bytes that buf holds, length as the table read it. */
    public int readOverlayBytes(int dataRow, byte[] buf, int length) throws SQLException {
        return length;
    }

    /** Puts row's bytes in the page as its one record, so a condition reads them. */
    protected void loadRecord(RecordBuffer page, KeyedBinary row) {
        System.arraycopy(row.keyBytes, 0, page.data, 0, row.keyBytes.length);
        page.lengths[0] = row.keyBytes.length;
        page.recordCount = 1;
    }
}
