package com.valsalia.sql;

/**
 * A cursor that the metadata opens on a table file it has found in the catalog
 * (ParadoxDatabaseMetaData.createTableCursor).
 */
public abstract class CatalogTable extends FileTable {

    protected CatalogTable(String tableName) {
        super(tableName);
    }
}
