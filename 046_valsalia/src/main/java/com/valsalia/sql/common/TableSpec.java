package com.valsalia.sql.common;

import java.util.Properties;

/**
 * A table as a statement names it: its folder (catalog), schema (a subfolder) and name, the
 * session it is opened for and the options the statement gives with it.
 */
public class TableSpec {
    private Object owner;
    private Properties options;
    private String folder;
    private String schema;
    private String name;

    public TableSpec() {
    }

    protected TableSpec(Object owner) {
        this.owner = owner;
    }

    public Object getOwner() {
        return owner;
    }

    public Properties getOptions() {
        return options;
    }

    protected void setOptions(Properties options) {
        this.options = options;
    }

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
