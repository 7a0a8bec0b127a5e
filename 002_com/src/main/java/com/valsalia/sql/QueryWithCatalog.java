/*
 * Opens a table-like handle over a query result, running the query under the catalog that the
 * table name asks for. createHandle switches the connection's catalog, then takes one of two
 * paths. It either runs a cached statement into a cached row set wrapped in a CachedTable, or
 * compiles and opens a SELECT wrapped in a TableResultSet. Whenever it switched the catalog, it
 * restores the original one on every path.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.HandleFactory;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.concurrent.OperationState;
import com.valsalia.sql.common.CachedResultSet;
import com.valsalia.sql.common.ColumnDef;
import com.valsalia.sql.common.QueryResult;

import java.sql.ResultSet;
import java.sql.SQLException;

class QueryWithCatalog implements HandleFactory {
    public Object createHandle(String url, int mode, Object arg, int access, OpenOptions options, Object arg2) throws SQLException {
        // arg must be an array of at least three items: the RemoteConnection, the ColumnDef table
        // name, and either a ColumnMetaInfo or the SQL text.
        Object[] s = (Object[])arg;
        RemoteConnection c = (RemoteConnection)s[0];
        ColumnDef fn = (ColumnDef)s[1];
        String catalog = c.getCatalog();
        String actualCatalog = fn.getCatalogName();
        // The catalog root and name combine as root/name, so root R and catalog C give R/C. With
        // neither set, the connection's catalog is left unchanged.
        if (fn.getCatalogRoot() != null) {
            if (actualCatalog == null) {
                actualCatalog = fn.getCatalogRoot();
            }
            else {
                actualCatalog = fn.getCatalogRoot() + '/' + actualCatalog;
            }
        }
        if (actualCatalog != null) {
            c.setCatalog(actualCatalog);
        }
        try {
            StatementImpl st = (StatementImpl)c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);
            ResultSet rs;
            // The rows are copied, by clone or createCachedRowSet, before the finally block closes
            // both the result set and the statement.
            if (s[2] instanceof ColumnMetaInfo) {
                CachedResultSet crs;
                rs = null;
                try {
                    rs = (ResultSet)c.executeInternal(st,
                        74,
                        c.getCachedResult(((ColumnMetaInfo)s[2]).sql, false), null, null);
                    if (rs instanceof CachedResultSet) {
                        crs = (CachedResultSet)((CachedResultSet)rs).clone();
                    }
                    else {
                        crs = ( (CursorResultSet) rs).createCachedRowSet();
                    }
                }
                finally {
                    if (rs != null) {
                        rs.close();
                    }
                    st.close();
                }
                return new CachedTable(url, fn.getTableName(), crs, access, options.settings,
                                       options.delayedCloseMillis);
            }
            else {
                ParsedStatement ss = c.getCachedResult((String)s[2], false);
                SelectSpec sps = (SelectSpec) ss.parsedStatement.nodes.get(0);
                PlanNode qe = null;
                QueryBase op = new QueryBase(ss);
                try {
                    qe = IndexMaintainer.compileSelect(0, null, sps.source, op,
                        st.getFetchSize(), true, options);
                    OperationState pctl = c.newTimedTask(st.getQueryTimeout(),
                        ss.getSql());
                    QueryResult cs;
                    try {
                        cs = IndexMaintainer.openQuery(false, qe, pctl, st, st.getMaxRows(), st.getFetchSize(), false, false, options);
                    }
                    finally {
                        // The timed task covers only the opening of the query and is closed even
                        // when opening fails.
                        pctl.close();
                    }
                    return new TableResultSet(fn, sps.columns, cs, st,
                                      options, options.encoding);
                }
                catch (SQLException ex) {
                    op.release( -1);
                    st.close();
                    throw ex;
                }
                finally {
                    // The compiled plan's resources are released after both success and failure.
                    if (qe != null) {
                        qe.releaseResources( -1);
                    }
                }
            }
        }
        finally {
            if (actualCatalog != null) {
                c.setCatalog(catalog);
            }
        }
    }
}
