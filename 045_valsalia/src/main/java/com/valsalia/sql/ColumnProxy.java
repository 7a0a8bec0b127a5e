package com.valsalia.sql;

import com.dorlafen.expr.Evaluable;

import java.sql.SQLException;

/**
 * A table's column as an expression reads it: the column's value in the row a RecordHolder
 * stages, decoded by the table (AbstractTable.decodeValue), as IndexSet's key columns and bound
 * defaults read it.
 */
public class ColumnProxy extends ColumnRef implements Evaluable {
    private final AbstractTable table;
    private final RecordHolder row;
    private final int sqlType;
    private final ColumnRef target;

    public ColumnProxy(AbstractTable table, RecordHolder row, int sqlType, ColumnRef target) {
        copyFrom(target);
        this.table = table;
        this.row = row;
        this.sqlType = sqlType;
        this.target = target;
    }

    /** The table's own column. */
    public ColumnRef getTarget() {
        return target;
    }

    public Object evaluate(int mode, String encoding) throws SQLException {
        return table.decodeValue(row.rowKey, this, sqlType, encoding);
    }
}
