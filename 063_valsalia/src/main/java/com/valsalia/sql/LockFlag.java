/*
 * Pseudo BIT column bound to a table scan step; for any row, its value is whether that scan is
 * still before its first row.
 */
package com.valsalia.sql;

import java.sql.SQLException;
import java.sql.Types;

public class LockFlag extends ColumnInfo {
    LockFlag(TableScanStep step) {
        super(step, -2, "_LockFlag_", Types.BIT, 1, 1, 0, null);
        this.owner = step;
    }

    public Object evaluate(int row, String columnName) throws SQLException {
        return ((TableScanStep) owner).isBeforeFirst() ? Boolean.TRUE : Boolean.FALSE;
    }

    private LockFlag() {}

    protected Object clone() {
        LockFlag lockFlag = new LockFlag();
        lockFlag.copyFrom(this);
        return lockFlag;
    }
}
