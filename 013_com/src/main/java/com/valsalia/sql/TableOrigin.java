package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.table.TableInfo;

/**
 * Where a cursor's table comes from: the query it opens in, the table named, the open mode and
 * settings, and the shared table once attached.
 */
public class TableOrigin {
    final QueryContext query;
    final String name;
    final TableInfo table;
    final int mode;
    final ConnectionConfig config;
    private AbstractTable data;

    public TableOrigin(QueryContext query, String name, TableInfo table, int mode, ConnectionConfig config) {
        this.query = query;
        this.name = name;
        this.table = table;
        this.mode = mode;
        this.config = config;
    }

    public void attach(AbstractTable data) {
        this.data = data;
    }

    public AbstractTable getTable() {
        return data;
    }

    public ConnectionConfig getConfig() {
        return config;
    }
}
