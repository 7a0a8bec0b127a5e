package com.valsalia.sql;

import com.valsalia.sql.common.QualifiedName;

import java.sql.SQLException;
import java.sql.Types;

/**
 * The rows of one table or result, named by the table, with a 1-based current row.
 */
public abstract class BaseResultSet extends QualifiedName implements RowSource {
    private Column rowIdColumn;

    protected BaseResultSet(String table) {
        super(table);
    }

    /** The current row, 1-based. */
    public abstract int getRow() throws SQLException;

    /** The _rowid_ pseudo column: the current row number, an INTEGER. */
    protected Column getRowIdColumn() {
        if (rowIdColumn == null) {
            rowIdColumn = new Column(this, -1, "_rowid_", Types.INTEGER, 0, 10, 10, 0, null);
        }
        return rowIdColumn;
    }
}
