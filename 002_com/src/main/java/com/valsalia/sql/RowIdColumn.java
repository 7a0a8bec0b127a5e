/*
 * Pseudo-column "_rowid_" whose value is the source statement's saved state: for SQL type 4
 * (INTEGER) that state is decoded to an int and converted by TypeConverter.toChar, otherwise the
 * raw bytes are returned.
 */
package com.valsalia.sql;

import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.TypeConverter;
import java.sql.SQLException;

public class RowIdColumn extends ResultValue {
    public Object evaluate(int rowNo, String encoding) throws SQLException {
        byte[] e = ((SqlStatement)this.source).saveState();
        return (getSqlType() == 4)
                ? TypeConverter.toChar(ByteCodec.toInt(e))
                : e;
    }

    protected RowIdColumn(SqlStatement rs, int rowType, int rowSize) {
        super(rs, -1, "_rowid_", rowType, 1, rowSize, 0, 0, null);
        this.source = rs;
    }

    public Object clone() {
        // Copies the fields through copyFrom on a blank instance, without the public constructor's
        // arguments.
        RowIdColumn ret = new RowIdColumn();
        ret.copyFrom(this);
        return ret;
    }

    private RowIdColumn() {}

    public StringBuffer appendTo(StringBuffer sb) {
        return sb.append("_rowid_");
    }
}
