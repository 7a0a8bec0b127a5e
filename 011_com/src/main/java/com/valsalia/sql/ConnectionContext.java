package com.valsalia.sql;

/**
 * What a statement reading a table knows of its connection.
 */
public interface ConnectionContext {
    /** The java.sql.Connection, or null for the driver's own reads. */
    Object getConnection();

    String getCatalog();

    String getSchemaName();

    /** The row changes of the current transaction. */
    RowLock getLock();
}
