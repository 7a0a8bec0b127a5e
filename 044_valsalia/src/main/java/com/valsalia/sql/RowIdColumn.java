package com.valsalia.sql;

import com.valsalia.global.ByteUtil;

import java.sql.SQLException;
import java.sql.Types;

/**
 * The _rowid_ pseudo column of a table: its value is the id of the owner's current row, a number
 * for an INTEGER or BIGINT row id, the id bytes otherwise.
 */
public class RowIdColumn extends ColumnInfo implements VirtualColumn {
    RowIdColumn(AbstractRowSet owner, int size, int type) {
        //    owner, index, name,     jdbcType, nullable, length, scale, info
        super(owner, -1, "_rowid_", type, 0, size, 0, null);
        this.owner = owner;
    }

    public Object evaluate(int row, String enc) throws SQLException {
        byte[] id = ((AbstractRowSet) this.owner).getRowBytes();
        switch (size()) {
        case Types.INTEGER:
            return Integer.valueOf(ByteUtil.toInt(id));
        case Types.BIGINT:
            return Long.valueOf(ByteUtil.readLong(id, 0, id.length));
        default:
            return id;
        }
    }

    private RowIdColumn() {
    }

    protected Object clone() {
        RowIdColumn copy = new RowIdColumn();
        copy.copyFrom(this);
        return copy;
    }
}
