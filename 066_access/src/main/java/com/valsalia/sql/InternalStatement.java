package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A statement the driver opens for its own work on a table, not through SQL.
 */
public interface InternalStatement {
    /**
     * Gives up what the statement holds; reason is the caller's reason code, -1 for none.
     */
    void close(int reason) throws SQLException;
}
