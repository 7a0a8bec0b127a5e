package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.valsalia.expr.Operand;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * A view or stored query opened as a table: its name and query text. Its columns are those its
 * query gives, which needs the statement engine (not in this release); it has no indexes.
 */
public class ViewTable implements TableCursor {
    private final Operand name;
    private final String sql;

    ViewTable(Operand name, String sql) {
        this.name = name;
        this.sql = sql;
    }

    public String getTableName() {
        return name.getName();
    }

    public ColumnRef[] getColumnRefs() throws SQLException {
        throw new SQLFeatureNotSupportedException("The columns of view " + name.getName() + " are not supported in this release");
    }

    public ObjectList indexInfo(int type, boolean unique, String encoding) {
        return new ObjectList(0);
    }

    public ResultColumn getResultColumn(int ordinal, ColumnRef column) {
        return new ResultColumn(null, null, ordinal, column.lookup(null), column, null);
    }
}
