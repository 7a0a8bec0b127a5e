/*
 * A buffered record bound to a ResultSetLoader's table and a slot. setActive and close commit it
 * through the table, and open releases the region lock it holds.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class ResultTask extends RowBuffer {
    public int slot;
    public ResultSetLoader owner;

    public ResultTask(ResultSetLoader owner, com.valsalia.concurrent.RegionHandle region, int kind, int slot, Object[] resultValues, Object[] rowValues, int rowCount, int code, String label) {
        this.owner = owner;
        this.data = region;
        this.mode = kind;
        this.slot = slot;
        this.resultValues = resultValues;
        this.rowValues = rowValues;
        this.index = rowCount;
        // Stores code offset by 2000; for example, code 5 becomes count 2005.
        this.count = code + 2000;
        this.name = label;
    }

    public void setActive(boolean active) throws SQLException {
        this.owner.getTable().commitRecordFlagged(this, active);
    }

    public void close() throws SQLException {
        this.owner.getTable().commitRecord(this);
    }

    /**
     * Releases the slot's lock only while a region is held. data is then cleared, so a second call
     * does nothing.
     */
    public void open() throws SQLException {
        if (this.data != null) {
            this.owner.getTable().releaseLock(this.slot, this.data);
            this.data = null;
        }
    }
}
