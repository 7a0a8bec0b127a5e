package com.valsalia.sql;

import com.valsalia.sql.common.BaseColumn;

import java.sql.SQLException;

/**
 * A column as a cursor shows it: its definition, and its value at the cursor's current row.
 */
public abstract class ValueSource extends BaseColumn {
    private int accessMode;

    /** How values are handed out; 1 is as read. */
    public void setAccessMode(int accessMode) {
        this.accessMode = accessMode;
    }

    public abstract Object getValue() throws SQLException;
}
