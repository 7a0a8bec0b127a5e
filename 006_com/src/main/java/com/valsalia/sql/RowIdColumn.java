/*
 * Exposes a row ID as a column named _rowid_, reading its bytes from the expression given at
 * construction.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.Equality;

/**
 * Internal Use <br>
 * Row ID Columns
 */
public class RowIdColumn extends ColumnFactory {
    protected RowIdColumn(AbstractExpression expression, int commevent, int args)
            throws SQLException {
        // The expression is passed as both of the first two arguments.
        super(expression, expression, -16777217, "_rowid_",
                commevent, 1, args, 0, 0, null);
    }

    public Object readValue(int rowline, String tablename)
            throws SQLException {
        byte[] bytes= ((AbstractExpression) getSource()).getBytes();
        // SQL type 4 turns the bytes into a boxed integer, while other types return the raw bytes.
        // rowline and tablename are not used.
        if (getSqlType() == 4)
            return Equality.toInteger(ByteUtils.toInt(bytes));
        else
            return bytes;
    }

    public StringBuffer appendColumnName(StringBuffer str) {
        return str.append("_rowid_");
    }
}
