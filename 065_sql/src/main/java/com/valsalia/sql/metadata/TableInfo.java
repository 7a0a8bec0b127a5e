package com.valsalia.sql.metadata;

import com.valsalia.global.ObjectList;

import java.util.List;

/**
 * A table of a schema. A new table joins its schema's table list, which is how the loaders fill
 * it.
 */
public class TableInfo {
    final SchemaInfo schema;
    private final String name;
    private final List columns = new ObjectList();

    public TableInfo(SchemaInfo schema, String name) {
        this.schema = schema;
        this.name = name;
        schema.getTables().add(this);
    }

    public String getName() {
        return name;
    }

    public List getColumns() {
        return columns;
    }

    public void addColumn(ColumnInfo column) {
        columns.add(column);
    }
}
