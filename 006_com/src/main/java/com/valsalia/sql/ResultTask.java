package com.valsalia.sql;

import java.sql.SQLException;

public class ResultTask extends RowBuffer {
    public int slot;
    public ResultSetLoader owner;

    public ResultTask(ResultSetLoader owner, com.valsalia.concurrent.RegionHandle region, int kind, int slot, Object[] resultValues, Object[] rowValues, int rowCount, int code, String label) {
        this.owner = owner;
        this.region = region;
        this.kind = kind;
        this.slot = slot;
        this.resultValues = resultValues;
        this.rowValues = rowValues;
        this.rowCount = rowCount;
        // Codes are offset by 2000, e.g. code 5 becomes 2005.
        this.taskCode = code + 2000;
        this.label = label;
    }

    public void setActive(boolean active) throws SQLException {
        this.owner.getTable().setActive(this, active);
    }

    public void close() throws SQLException {
        this.owner.getTable().reset(this);
    }

    /**
     * Clearing region makes a second release do nothing.
     */
    public void release() throws SQLException {
        if (this.region != null) {
            this.owner.getTable().releaseRegion(this.slot, this.region);
            this.region = null;
        }
    }
}
