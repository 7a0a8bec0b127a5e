package com.valsalia.sql;

import com.valsalia.storage.DriverConfig;
import com.valsalia.storage.StatementExecutor;
import com.valsalia.sql.common.CachedResultSet;
import com.valsalia.sql.common.QualifiedName;

import java.sql.ResultSet;
import java.sql.SQLException;

class CatalogQueryTask implements StatementExecutor {

    /**
     * Runs the query on the given connection in the catalog of the name and wraps the cached rows.
     *
     * @param objs A fix length array: the connection, the qualified name and the query.
     * @throws SQLException Throws if the statement is unable to be fired.
     */
    public Object execute(String caller, int commandCode, Object objs,
                          int respCode, DriverConfig conn, Object driver) throws SQLException {

        // objs must be an Object[] holding the connection, the QualifiedName and the
        // QueryDefinition at indexes 0 to 2.
        Object[] pavec = (Object[]) objs;
        SqlConnection sc = (SqlConnection) pavec[0];

        QualifiedName qh = (QualifiedName) pavec[1];
        QueryDefinition sq = (QueryDefinition) pavec[2];

        // The saved catalog is restored in finally, and only when it was switched, so a failing
        // query leaves the catalog unchanged.
        String backCatalog = sc.getCatalog();
        try {
            if (qh.getCatalog() != null) {
                sc.setCatalog(qh.getCatalog());
            }

            BaseStatement s0 = (BaseStatement)
                    sc.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                            ResultSet.CONCUR_READ_ONLY);
            CachedResultSet r;
            try {
                CursorRefresher r0 = (CursorRefresher) s0.executeQuery(sq.sql);
                try {
                    // The rows are copied before the result set and statement are closed, so the returned
                    // view doesn't depend on them.
                    r = r0.copyToCachedResult();
                } finally {
                    r0.close();
                }
            } finally {
                s0.close();
            }

            return new QueryView(caller, qh.getName(), r, respCode, conn.openTimeout, conn.delayedCloseMillis);
        } finally {
            if (qh.getCatalog() != null) {
                sc.setCatalog(backCatalog);
            }
        }
    }

}
