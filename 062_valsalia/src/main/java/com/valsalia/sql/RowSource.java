package com.valsalia.sql;

import java.sql.SQLException;

/**
 * An interface for lazy value retrieval.
 */
public interface RowSource {
    /**
     * Gets an in-process column value.
     */
    public Object getValue(ResultColumn ret, int rowto,
                           String byCol) throws SQLException;

    /**
     * Skips to the next record.
     */
    public boolean hasNext() throws SQLException;

    /**
     * Returns the total record count.
     */
    public int getRecordCount() throws SQLException;
}
