package com.valsalia.msg;

/**
 * A table a statement names: its database (a folder or .dbc container under the connection's
 * database), owner and name, and the file extensions a table of that name may have.
 */
public class Request {
    private String dbName;
    private String owner;
    private String tableName;
    private String[] extensions;

    public Request(String tableName) {
        this.tableName = tableName;
    }

    public Request(String dbName, String tableName) {
        this.dbName = dbName;
        this.tableName = tableName;
    }

    public String getDbName() {
        return dbName;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getTableName() {
        return tableName;
    }

    public String getName() {
        return tableName;
    }

    /** Makes name the whole file name of the table, outside any database. */
    public void setFullName(String name) {
        tableName = name;
        dbName = null;
    }

    public String[] getExtensions() {
        return extensions;
    }

    public void setExtensions(String[] extensions) {
        this.extensions = extensions;
    }

    @Override
    public String toString() {
        return dbName == null ? tableName : dbName + '.' + tableName;
    }
}
