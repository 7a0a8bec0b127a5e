package com.valsalia.sql;

import com.valsalia.concurrent.UrlInfo;
import com.valsalia.sql.common.TableInfo;

/**
 * What one statement works with: the connection's session, the catalog, the table, how it reads
 * columns, and the connection's settings.
 */
public class SqlSession {
    public final Session session;
    public final String catalog;
    public final TableInfo table;
    public final int columnMode;
    public final UrlInfo url;

    public SqlSession(Session session, String catalog, TableInfo table, int columnMode, UrlInfo url) {
        this.session = session;
        this.catalog = catalog;
        this.table = table;
        this.columnMode = columnMode;
        this.url = url;
    }
}
