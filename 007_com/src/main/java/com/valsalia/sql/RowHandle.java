/*
 * Pairs a row id with a row object: setRow stores both, getRowKey boxes the id through ValueUtil,
 * and getOpenTable returns the result set given at construction, throwing SQLException once it
 * reports closed.
 */
package com.valsalia.sql;

import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ValueUtil;

import java.sql.SQLException;

/**
 * Holds a row id and its row object for a table.
 *
 */
public class RowHandle extends RowBase {

    private transient AbstractTable table;

    protected AbstractTable getOpenTable() throws SQLException {
        if (table.isClosed() == true)
            throw ExceptionFactory.create("Failed to access table " + table.getTableName() + " for it has been closed.", 393216);

        return table;
    }

    public Object getRowKey() {
        return ValueUtil.toObject(rowId);
    }

    public transient long rowId;

    public long getRowId() {
        return rowId;
    }

    public RowHandle(ResultSetBase rs) {
        super(rs);
        // The same result set is kept as the table.
        table = rs;
    }

    public void setRow(long rowId, Object row) {
        this.rowId = rowId;
        rowKey = row;
    }
}
