/*
 * Supplies a pseudo-column named _rowid_ whose value is the byte array returned by the owning
 * table's saveState, converted to characters when the column's data type is 4.
 */
package com.valsalia.sql;

import com.valsalia.global.ByteUtil;
import com.valsalia.sql.common.Column;
import com.valsalia.global.ValueConverter;

import java.sql.SQLException;

public class RowIdColumn extends Column {

    /**
     * Passes -1 and the fixed name _rowid_ to Column and keeps the TableBase so getValue can call
     * saveState on it.
     */
    protected RowIdColumn(final TableBase table, final int indexInResultSet,
            final int hash) {
        super(table, -1, "_rowid_", indexInResultSet, 1, hash, 0, 0, null);
        this.table = table;
    }

    private RowIdColumn() {
        super();
    }

    public Object getValue(final int fileId, final String name)
            throws SQLException {
        final byte[] rowId = ((TableBase) table).saveState();
        if (getDataType() == 4) {
            return ValueConverter.fromChars(ByteUtil.toChars(rowId));
        }
        return rowId;
    }

    /**
     * Builds the copy through the private no-argument constructor and fills it with copyFrom.
     */
    protected Object clone() {
        RowIdColumn clone = new RowIdColumn();
        clone.copyFrom(this);
        return clone;
    }

    public StringBuffer appendRowIdName(final StringBuffer buffer) {
        return buffer.append("_rowid_");
    }

}
