package com.valsalia.sql.common;

/**
 * The name of a table in a statement: catalog (also called the database), schema, table name
 * and alias. A table name may name a member of another table after a '/' (the child name).
 */
public class TableName extends QualifiedName {
    public TableName(String table) {
        super(table);
    }

    public TableName(String catalog, String schema, String table, String alias) {
        super(catalog, schema, table, alias);
    }

    public String getCatalog() {
        return getUrl();
    }

    public void setCatalogName(String catalog) {
        setCatalog(catalog);
    }

    public String getDatabase() {
        return getUrl();
    }

    public String getSchema() {
        return getHostName();
    }

    public String getTableName() {
        return getDatabaseName();
    }

    public String getName() {
        return getDatabaseName();
    }

    public void setTableName(String table) {
        setTable(table);
    }

    public String getAlias() {
        return getUserName();
    }

    public void setAlias(String alias) {
        setName(alias);
    }

    /** The name the table is known by in its statement: the alias, else the table name. */
    public String getHandle() {
        return toString();
    }

    /** The member after the last '/' of the table name, or null. */
    public String getChildName() {
        String t = getDatabaseName();
        int i = t == null ? -1 : t.lastIndexOf('/');
        return i < 0 ? null : t.substring(i + 1);
    }
}
