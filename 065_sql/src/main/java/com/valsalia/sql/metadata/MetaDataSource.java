package com.valsalia.sql.metadata;

import java.sql.Connection;
import java.util.List;

/**
 * The schemas, tables and columns of one database, as a metadata reader loads them.
 */
public interface MetaDataSource {
    List getTables();

    List getTablesIn(SchemaInfo schemaInfo);

    List getColumns(TableInfo tableInfo);

    List listColumns(TableInfo tableInfo);

    boolean tableExists(TableInfo tableInfo, SchemaInfo schemaInfo);

    SchemaInfo createSchema(Connection conn, String userName, String tableSpace);
}
