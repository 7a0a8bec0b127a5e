package com.valsalia.sql;

/**
 * What reads a table's rows and owns the columns it reads them through: the table, and whether a
 * query asks for the _LockFlag_ pseudo column.
 */
public class RowSource {

    public boolean lockFlagRequested;
    private BaseTable table;

    /** The table the rows are read from. */
    public BaseTable getTable() {
        return table;
    }

    public void setTable(BaseTable table) {
        this.table = table;
    }
}
