package com.valsalia.sql.metadata;

import com.valsalia.global.ObjectList;

import java.util.List;

/**
 * A catalog or schema of a database and the tables loaded into it.
 */
public class SchemaInfo {
    final String catalog;
    final String schemaName;
    final MetaDataSource source;
    private final List tables = new ObjectList();

    public SchemaInfo(String catalog, String schemaName, MetaDataSource source) {
        this.catalog = catalog;
        this.schemaName = schemaName;
        this.source = source;
    }

    public List getTables() {
        return tables;
    }
}
