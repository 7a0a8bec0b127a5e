package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A cursor over the records of a table.
 */
public abstract class BaseCursor {
    /**
     * The name of what the cursor reads.
     */
    public abstract String getDescriptor();

    public abstract void close(int mode) throws SQLException;
}
