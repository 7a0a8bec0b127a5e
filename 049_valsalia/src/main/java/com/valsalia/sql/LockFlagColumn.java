package com.valsalia.sql;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The _LockFlag_ pseudo column of a row set (AbstractRowSet.findColumn), written from it and
 * ResultSetImpl: column index -2, a BOOLEAN that reads whether the row set's current row is
 * locked (isUpdatable, as the row sets answer it), and that an update sets true to lock the row
 * and false to free it.
 */
public class LockFlagColumn extends BaseRecord {
    protected LockFlagColumn(AbstractRowSet rowSet) {
        super(rowSet, -2, "_LockFlag_", Types.BOOLEAN, ResultSetMetaData.columnNoNulls, 5, 1, 0, null);
        table = rowSet;
    }

    public Object getValue(int type, String encoding) throws SQLException {
        return Boolean.valueOf(((AbstractRowSet) table).isUpdatable());
    }
}
