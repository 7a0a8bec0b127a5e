package com.valsalia.sql;

import com.valsalia.aggregate.ColumnSet;
import java.sql.SQLException;

public class RowIdColumn extends ColumnValue {
    protected RowIdColumn(AbstractTable abstractTable, int i, int i2) throws SQLException {
        super(abstractTable, abstractTable, -16777217, "_rowid_", i, 1, i2, 0, 0, null);
    }

    /**
     * Reads the owning table's current row id (its saved position) on each call and converts it
     * to this column's SQL type.
     */
    @Override
    public Object evaluate(int i, String str) throws SQLException {
        Object rowId = ((AbstractTable) getOwnerConnection()).savePosition();
        return ColumnSet.convert(getSqlType(), rowId, i, str);
    }

    @Override
    public StringBuffer appendTo(StringBuffer stringBuffer) {
        return stringBuffer.append("_rowid_");
    }
}
