package com.valsalia.sql;

/**
 * The statement source of a table cursor: it holds the open table and its settings, which the
 * cursor reads back (CobolTable2.getTableSession) and fills in where they are still missing.
 */
public class TableSource extends StatementNode {
    private Object table;
    private Object settings;

    public Object getTable() {
        return table;
    }

    public void setTable(Object table) {
        this.table = table;
    }

    public Object getSettings() {
        return settings;
    }

    public void setSettings(Object settings) {
        this.settings = settings;
    }
}
