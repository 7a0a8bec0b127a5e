package com.valsalia.table;

/**
 * A table as a statement names it: maybe a schema (a subfolder), the name, and an alias.
 */
public class TableInfo {
    private String catalog;
    private String schema;
    private String name;
    private String alias;

    public TableInfo(String name) {
        this.name = name;
    }

    public TableInfo(String catalog, String schema, String name) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The name the table is known by in its statement. */
    public String getTableName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * A name read as schema and name where the name is one of the file extensions ("orders.csv"
     * read as schema orders, table csv) is joined back into one name without a schema.
     */
    public void mergeExtension(String[] extensions) {
        if (schema == null) {
            return;
        }
        for (int i = 0; i < extensions.length; i++) {
            if (extensions[i] != null && extensions[i].equalsIgnoreCase(name)) {
                name = schema + "." + name;
                schema = null;
                return;
            }
        }
    }

    public String toString() {
        return schema == null ? name : schema + "." + name;
    }
}
