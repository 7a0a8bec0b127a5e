/*
 * Declares accessors for a table's catalog, schema and name and for its writable and read-only
 * flags.
 */
package com.valsalia.sql.common;

public interface TableNameProvider {

    public String getTableName();

    public String getSchemaName();

    public boolean isWritable();

    public boolean isReadOnly();

    public String getCatalogName();
}
