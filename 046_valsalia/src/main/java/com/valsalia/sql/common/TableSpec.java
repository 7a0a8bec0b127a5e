package com.valsalia.sql.common;

/**
 * A table as a statement names it: its folder (catalog), schema (a subfolder) and name.
 */
public class TableSpec {
    private String folder;
    private String schema;
    private String name;

    public String getFolder() {
        return folder;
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
}
